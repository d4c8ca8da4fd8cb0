/*
 * fitImage scales and centres the drawable whenever a bitmap is set or the view is resized, and
 * resets the zoom factor saveScale to 1. Pinch gestures feed ScaleListener, which multiplies
 * saveScale within 1 and maxZoom and scales the matrix about the gesture focus.
 */
package com.ef;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that fits its picture and zooms it with a pinch, up to maxZoom times the fitted size.
 */
public class TouchImageView extends ImageView {

	private Matrix matrix = new Matrix();
	private float maxZoom = 3f;
	/**
	 * Zoom relative to the fitted size, kept between 1 and maxZoom.
	 */
	private float saveScale = 1f;
	private ScaleGestureDetector mScaleDetector;

	public TouchImageView(Context context) {
		super(context);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
	}

	public void setMaxZoom(float x) {
		maxZoom = x;
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		// Returning true keeps the gesture's later events coming to this view.
		return true;
	}

	// centre the picture at the largest size that fits the view
	private void fitImage() {
		Drawable d = getDrawable();
		int width = getWidth();
		int height = getHeight();
		// Before layout, width and height are 0, so fitting waits for onSizeChanged.
		if (d == null || width == 0 || height == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		// Example: a 540x540 picture in a 1080x1920 view gives scale min(2, 3.56) = 2, and the
		// translate below centres it with offsets 0 and 420.
		float scale = Math.min((float) width / d.getIntrinsicWidth(), (float) height / d.getIntrinsicHeight());
		matrix.reset();
		matrix.postScale(scale, scale);
		matrix.postTranslate((width - scale * d.getIntrinsicWidth()) / 2, (height - scale * d.getIntrinsicHeight()) / 2);
		saveScale = 1f;
		setImageMatrix(matrix);
	}

	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			// Example with maxZoom 3: saveScale 2 and a gesture factor of 1.25 give 2.5; a factor
			// of 2 would clamp to 3.
			float newScale = Math.max(1f, Math.min(maxZoom, saveScale * detector.getScaleFactor()));
			if (newScale == 1f) {
				// Shrinking to 1 refits and recentres instead of scaling, so the picture returns
				// to its fitted place.
				fitImage();
				return true;
			}
			// Only the step from the old zoom to the new one is applied, since the matrix already
			// holds the old zoom.
			float factor = newScale / saveScale;
			saveScale = newScale;
			matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
			setImageMatrix(matrix);
			return true;
		}
	}
}
