package com.android.carl.carllib.view;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * A bitmap drawn clipped to a circle (or the full rectangle), centre-cropped, with a border.
 */
public class RoundDrawable extends Drawable {

	private final Bitmap bitmap;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF drawRect = new RectF();
	private float borderWidth;
	private boolean circle;

	/** A RoundDrawable of a bitmap drawable; null for any other drawable. */
	public static Drawable wrap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
			return new RoundDrawable(((BitmapDrawable) drawable).getBitmap());
		}
		return null;
	}

	public RoundDrawable(Bitmap bitmap) {
		this.bitmap = bitmap;
		paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		borderPaint.setStyle(Paint.Style.STROKE);
	}

	public RoundDrawable setBorderWidth(float width) {
		borderWidth = width;
		borderPaint.setStrokeWidth(width);
		invalidateSelf();
		return this;
	}

	public RoundDrawable setBorderColor(int color) {
		borderPaint.setColor(color);
		invalidateSelf();
		return this;
	}

	public RoundDrawable setCircle(boolean circle) {
		this.circle = circle;
		invalidateSelf();
		return this;
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		super.onBoundsChange(bounds);
		float scale = Math.max((float) bounds.width() / bitmap.getWidth(), (float) bounds.height() / bitmap.getHeight());
		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		matrix.postTranslate(bounds.left + (bounds.width() - bitmap.getWidth() * scale) / 2,
				bounds.top + (bounds.height() - bitmap.getHeight() * scale) / 2);
		paint.getShader().setLocalMatrix(matrix);
	}

	@Override
	public void draw(Canvas canvas) {
		drawRect.set(getBounds());
		drawRect.inset(borderWidth / 2, borderWidth / 2);
		if (circle) {
			float radius = Math.min(drawRect.width(), drawRect.height()) / 2;
			canvas.drawCircle(drawRect.centerX(), drawRect.centerY(), radius, paint);
			if (borderWidth > 0) {
				canvas.drawCircle(drawRect.centerX(), drawRect.centerY(), radius, borderPaint);
			}
		} else {
			canvas.drawRect(drawRect, paint);
			if (borderWidth > 0) {
				canvas.drawRect(drawRect, borderPaint);
			}
		}
	}

	@Override
	public int getIntrinsicWidth() {
		return bitmap.getWidth();
	}

	@Override
	public int getIntrinsicHeight() {
		return bitmap.getHeight();
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
