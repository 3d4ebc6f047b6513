/*
 * Draws A–Z and # in equal-height rows down the view and turns a touch's y position into a row
 * index. It notifies the listener and updates the optional TextView only when that index changes.
 * The choose field links touch and drawing: onDraw highlights that row, and an up or cancel event
 * resets it to -1, clears the tinted background and hides the TextView.
 */
package com.mz.zhaiyong.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.mz.zhaiyong.R;

/**
 * 城市列表右侧的字母索引条：A-Z 和 #。手指按住或滑过某个字母时回调监听，
 * 并在 setTextView 给的 TextView 里显示该字母，抬起后隐藏。
 */
public class SideBar extends View {
	private static final String[] letters = { "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V",
			"W", "X", "Y", "Z", "#" };
	/** 当前按住的字母下标，-1 为没有 */
	private int choose = -1;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private TextView mTextDialog;
	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;

	public SideBar(Context context) {
		this(context, null);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextSize(getResources().getDimension(R.dimen.sidebar_text_size));
	}

	/**
	 * 设置显示当前字母的浮动 TextView
	 */
	public void setTextView(TextView mTextDialog) {
		this.mTextDialog = mTextDialog;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		// Each row gets an equal share of the height. The baseline is shifted by half of descent
		// plus ascent so the glyphs centre on the middle of the row.
		float singleHeight = (float) getHeight() / letters.length;
		for (int i = 0; i < letters.length; i++) {
			paint.setColor(i == choose ? Color.WHITE : Color.rgb(0x66, 0x66, 0x66));
			paint.setFakeBoldText(i == choose);
			float x = (width - paint.measureText(letters[i])) / 2;
			float y = singleHeight * i + singleHeight / 2 - (paint.descent() + paint.ascent()) / 2;
			canvas.drawText(letters[i], x, y, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// The row comes from the y fraction. In a 540 px bar each row is 20 px, so y = 105 gives
		// (int)(105/540*27) = 5, the letter F. A y equal to the height gives 27, which the range
		// check below drops.
		int c = (int) (event.getY() / getHeight() * letters.length);
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setBackgroundColor(Color.TRANSPARENT);
			choose = -1;
			if (mTextDialog != null) {
				mTextDialog.setVisibility(View.INVISIBLE);
			}
			invalidate();
			break;
		default:
			// 按下时索引条加半透明底色
			setBackgroundColor(0x40000000);
			if (c != choose && c >= 0 && c < letters.length) {
				if (onTouchingLetterChangedListener != null) {
					onTouchingLetterChangedListener.onTouchingLetterChanged(letters[c]);
				}
				if (mTextDialog != null) {
					mTextDialog.setText(letters[c]);
					mTextDialog.setVisibility(View.VISIBLE);
				}
				choose = c;
				invalidate();
			}
			break;
		}
		// Returning true for every event, down included, makes the parent keep sending the rest of
		// the gesture to this view.
		return true;
	}

	public void setOnTouchingLetterChangedListener(
			OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	/**
	 * 触摸的字母改变时回调
	 */
	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(String s);
	}
}
