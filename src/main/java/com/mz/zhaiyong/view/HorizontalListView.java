/*
 * Lays out every adapter item side by side from the left padding and scrolls the whole row with
 * scrollTo, bounded by mMaxScrollX. fillViews rebuilds all children whenever the adapter is set or
 * reports a change. onMeasure measures the children, and onLayout places them and recomputes the
 * scroll limit. All touches are intercepted and fed to a GestureDetector: its scroll moves the
 * row, and its single tap is mapped back to the child under the finger and reported through
 * performItemClick.
 */
package com.mz.zhaiyong.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * 横向列表：把适配器的每一项从左到右排成一行，手指左右拖动滚动，点击某项回调
 * OnItemClickListener。 Rows are few (the goods of one order), so every item view is
 * made once per data change and kept.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter mAdapter;
	/** 最大可滚动距离 */
	private int mMaxScrollX;
	private final GestureDetector mGesture;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillViews();
		}

		@Override
		public void onInvalidated() {
			fillViews();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGesture = new GestureDetector(context,
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onDown(MotionEvent e) {
						// Returning true from onDown is what lets the detector go on to deliver
						// onScroll and onSingleTapUp for the same gesture.
						return true;
					}

					@Override
					public boolean onScroll(MotionEvent e1, MotionEvent e2,
							float distanceX, float distanceY) {
						// 横向拖动时不让外层列表抢走事件
						getParent().requestDisallowInterceptTouchEvent(true);
						// distanceX is the previous x minus the current x, so dragging left gives
						// a positive value and scrolls toward later items.
						scrollTo(clamp(getScrollX() + (int) distanceX), 0);
						return true;
					}

					@Override
					public boolean onSingleTapUp(MotionEvent e) {
						// Adding the scroll offset turns the touch into child coordinates. The
						// child index doubles as the adapter position because fillViews adds
						// children in adapter order.
						int x = (int) e.getX() + getScrollX();
						for (int i = 0; i < getChildCount(); i++) {
							View child = getChildAt(i);
							if (x >= child.getLeft() && x < child.getRight()) {
								performItemClick(child, i, mAdapter.getItemId(i));
								return true;
							}
						}
						return false;
					}
				});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		// Resets to the start so an old offset does not carry over to new data.
		scrollTo(0, 0);
		fillViews();
	}

	/**
	 * 按适配器重建全部子项
	 */
	private void fillViews() {
		// The InLayout variants add and remove children without each one triggering a layout; a
		// single requestLayout follows at the end.
		removeAllViewsInLayout();
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		for (int i = 0; i < count; i++) {
			View child = mAdapter.getView(i, null, this);
			LayoutParams lp = child.getLayoutParams();
			if (lp == null) {
				lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.MATCH_PARENT);
			}
			addViewInLayout(child, -1, lp, true);
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int vertical = getPaddingTop() + getPaddingBottom();
		int maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams lp = child.getLayoutParams();
			// A child with no fixed width is measured unconstrained, so it takes its natural
			// width.
			int w = lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width,
					MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
			child.measure(w, getChildMeasureSpec(heightMeasureSpec, vertical, lp.height));
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
				? MeasureSpec.getSize(heightMeasureSpec)
				: resolveSize(maxHeight + vertical, heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(),
				widthMeasureSpec), height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = getPaddingLeft();
		int top = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(left, top, left + child.getMeasuredWidth(),
					top + child.getMeasuredHeight());
			left += child.getMeasuredWidth();
		}
		// The limit is the content's right edge plus right padding minus the view width. For
		// example, three 120 px children with 10 px padding on each side in a 300 px view give
		// 10+360+10-300 = 80. Re-clamping keeps the offset valid when the content shrinks.
		mMaxScrollX = Math.max(0, left + getPaddingRight() - (r - l));
		scrollTo(clamp(getScrollX()), 0);
	}

	private int clamp(int x) {
		return Math.max(0, Math.min(x, mMaxScrollX));
	}

	/**
	 * 触摸全部交给手势处理：子项自己不接收点击
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mGesture.onTouchEvent(event);
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}
}
