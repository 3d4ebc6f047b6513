// Stand-in for android-spinnerwheel's AbstractWheel (a small working replacement): a wheel of three rows.
package antistatic.spinnerwheel;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import antistatic.spinnerwheel.adapters.ArrayWheelAdapter;

/**
 * 滚轮. Shows the item before, the current item and the item after; a tap on the item before or after makes
 * it the current one. Keeps its adapter and current item.
 */
public abstract class AbstractWheel extends LinearLayout {

	private final TextView before;
	private final TextView current;
	private final TextView after;
	private ArrayWheelAdapter<?> adapter;
	private int currentItem;

	public AbstractWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		before = addRow(Color.GRAY);
		current = addRow(Color.BLACK);
		current.setTypeface(Typeface.DEFAULT_BOLD);
		after = addRow(Color.GRAY);
		// The wheel moves only when the row before or after is tapped. There is no dragging or
		// flinging, unlike android-spinnerwheel, whose wheel scrolls by touch.
		before.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setCurrentItem(currentItem - 1);
			}
		});
		after.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setCurrentItem(currentItem + 1);
			}
		});
	}

	private TextView addRow(int color) {
		TextView row = new TextView(getContext());
		row.setGravity(Gravity.CENTER);
		row.setTextColor(color);
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
		row.setPadding(0, pad, 0, pad);
		addView(row, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		return row;
	}

	public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
		this.adapter = adapter;
		currentItem = 0;
		show();
	}

	/** An index outside the items is ignored. */
	public void setCurrentItem(int index) {
		if (adapter == null || index < 0 || index >= adapter.getItemsCount()) {
			return;
		}
		currentItem = index;
		show();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	private void show() {
		TextView[] rows = { before, current, after };
		for (int i = 0; i < rows.length; i++) {
			rows[i].setText(adapter.getItemText(currentItem - 1 + i));
			rows[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, adapter.getTextSize());
		}
	}
}
