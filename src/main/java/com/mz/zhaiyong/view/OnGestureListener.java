package com.mz.zhaiyong.view;

/**
 * Callbacks for one gesture source: drag passes distances, scale passes a ratio around a focus
 * point, and fling passes a start point plus velocity.
 */
public interface OnGestureListener {
	/**
	 * 滑动的时候调用
	 * @param dx 	横向的滑动距离，正数是手指向左滑，负数是手指向右边滑
	 * @param dy	纵向滑动距离，正数是手指向上滑，负数是手指向下滑
	 */
    public void onDrag(float dx,float dy);
    /**
     * 缩放的时候调用
     * @param scale 缩放的比例值
     * @param focusX 缩放中心点X轴坐标
     * @param focusY 缩放中心点Y轴坐标
     */
    public void onScale(float scale,float focusX,float focusY);
    /**
     * 上次滑动以后，能不能继续滑动
     * @param startX		上次手指落下的时候的X轴的坐标
     * @param startY		上次手指落下的时候Y轴的坐标
     * @param velocityX		本次滑动事件，X方向的滑动速度
     * @param velocityY		本次滑动事件，Y方向的滑动速度
     */
    public void onFling(float startX,float startY,float velocityX, float velocityY);
}
