// Stand-in for android-spinnerwheel's ArrayWheelAdapter (a small working replacement): the items of a wheel.
package antistatic.spinnerwheel.adapters;

import android.content.Context;

/** 数组适配器：the wheel shows each item's toString(), at the text size set (sp). */
public class ArrayWheelAdapter<T> {

	private final Context context;
	private final T[] items;
	private int textSize = 16;

	public ArrayWheelAdapter(Context context, T[] items) {
		this.context = context;
		this.items = items;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	public int getTextSize() {
		return textSize;
	}

	public int getItemsCount() {
		return items.length;
	}

	/** The item's text, or null outside the items. */
	public CharSequence getItemText(int index) {
		if (index < 0 || index >= items.length) {
			return null;
		}
		return items[index].toString();
	}
}
