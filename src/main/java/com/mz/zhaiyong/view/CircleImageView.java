/*
 * Draws the view's drawable clipped to a circle centred in the padded area and scaled to cover it
 * like centerCrop, plus an optional stroke ring read from styled attributes. onDraw works out the
 * centre and radii on every frame. setupShader turns the drawable into a bitmap shader with a
 * scale-and-translate matrix, and toBitmap supplies the bitmap. The shader is rebuilt only when
 * the drawable object or the view size differs from the one cached in mShaderDrawable,
 * mShaderWidth and mShaderHeight.
 */
package com.mz.zhaiyong.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.mz.zhaiyong.R;

/**
 * 圆形头像：图片按 centerCrop 缩放后裁成圆形，可带边框。
 * Attrs: border_width, border_color, border_overlay (the border drawn over the image
 * instead of around it).
 */
public class CircleImageView extends ImageView {
	private int mBorderWidth;
	private int mBorderColor;
	private boolean mBorderOverlay;

	private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix mShaderMatrix = new Matrix();
	/** 当前着色器所用的图片，换图或改尺寸后重建 */
	private Drawable mShaderDrawable;
	private int mShaderWidth, mShaderHeight;

	public CircleImageView(Context context) {
		this(context, null);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.CircleImageView, defStyle, 0);
		mBorderWidth = a.getDimensionPixelSize(
				R.styleable.CircleImageView_border_width, 0);
		mBorderColor = a.getColor(R.styleable.CircleImageView_border_color,
				Color.BLACK);
		mBorderOverlay = a.getBoolean(
				R.styleable.CircleImageView_border_overlay, false);
		a.recycle();
		// A stroke is centred on its path, so onDraw draws the ring at radius minus half the width
		// to keep it inside the view.
		mBorderPaint.setStyle(Paint.Style.STROKE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		if (w <= 0 || h <= 0) {
			return;
		}
		float cx = getPaddingLeft() + w / 2f;
		float cy = getPaddingTop() + h / 2f;
		// The radius fits the smaller padded side: a 100×60 area gives 30.
		float radius = Math.min(w, h) / 2f;
		// 边框不覆盖图片时，图片圆缩进一个边框宽度
		float imageRadius = mBorderOverlay ? radius : radius - mBorderWidth;
		// Without overlay, a border as wide as the radius or wider leaves imageRadius at zero or
		// below, and then only the ring is drawn.
		if (drawable != null && imageRadius > 0) {
			setupShader(drawable, imageRadius * 2, cx, cy);
			canvas.drawCircle(cx, cy, imageRadius, mBitmapPaint);
		}
		if (mBorderWidth > 0) {
			mBorderPaint.setColor(mBorderColor);
			mBorderPaint.setStrokeWidth(mBorderWidth);
			canvas.drawCircle(cx, cy, radius - mBorderWidth / 2f, mBorderPaint);
		}
	}

	/**
	 * 用图片建着色器，按 centerCrop 铺满直径为 size 的圆
	 */
	private void setupShader(Drawable drawable, float size, float cx, float cy) {
		if (drawable == mShaderDrawable && mShaderWidth == getWidth()
				&& mShaderHeight == getHeight()) {
			return;
		}
		Bitmap bitmap = toBitmap(drawable, (int) size);
		// The cover scale is the larger of the two ratios, so the short side fills the diameter.
		// For example, a 200×100 bitmap in a 60 diameter gives max(0.3, 0.6) = 0.6, which is
		// 120×60. The translate then centres it on (cx, cy), cropping 30 on each side.
		float scale = Math.max(size / bitmap.getWidth(),
				size / bitmap.getHeight());
		mShaderMatrix.setScale(scale, scale);
		mShaderMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2f,
				cy - bitmap.getHeight() * scale / 2f);
		// CLAMP only stretches edge pixels, and after cover scaling the whole circle lies over the
		// bitmap, so those edges stay out of sight.
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP,
				Shader.TileMode.CLAMP);
		shader.setLocalMatrix(mShaderMatrix);
		mBitmapPaint.setShader(shader);
		mShaderDrawable = drawable;
		mShaderWidth = getWidth();
		mShaderHeight = getHeight();
	}

	private static Bitmap toBitmap(Drawable drawable, int size) {
		if (drawable instanceof BitmapDrawable
				&& ((BitmapDrawable) drawable).getBitmap() != null) {
			// A BitmapDrawable's own bitmap is used at its real size; setupShader's matrix does
			// the scaling.
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// 颜色等没有固有尺寸的图按圆的大小画
		int bw = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : Math.max(size, 1);
		int bh = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : Math.max(size, 1);
		Bitmap bitmap = Bitmap.createBitmap(bw, bh, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, bw, bh);
		drawable.draw(canvas);
		return bitmap;
	}
}
