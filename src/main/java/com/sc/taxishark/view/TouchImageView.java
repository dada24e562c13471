/*
 * Pinch-zoom image view: a ScaleGestureDetector feeds each scale step into zoom. Zoom keeps a
 * running scale between 1 (the fitted picture) and the max zoom. While zoomed it draws through its
 * own matrix; back at 1 it hands layout to FIT_CENTER.
 */
package com.sc.taxishark.view;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView whose picture can be pinch-zoomed, from its fitted size up to the max zoom.
 */
public class TouchImageView extends ImageView {

	private final Matrix mMatrix = new Matrix();
	private float mScale = 1f;
	/**
	 * Starts at 1, so pinching has no effect until setMaxZoom raises it; a value below 1 also
	 * keeps the picture fitted.
	 */
	private float mMaxZoom = 1f;
	private ScaleGestureDetector mScaleDetector;

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
						return true;
					}
				});
	}

	public void setMaxZoom(float maxZoom) {
		mMaxZoom = maxZoom;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		// Consumes every touch so the detector sees the whole gesture, which also means clicks on
		// this view are not handled.
		return true;
	}

	private void zoom(float factor, float focusX, float focusY) {
		// Clamped to the range from 1 to the max zoom; for example scale 2, factor 1.5 and max 3
		// gives 3, and a factor of 0.4 gives 1.
		float newScale = Math.max(1f, Math.min(mScale * factor, mMaxZoom));
		if (newScale == 1f) {
			// Back at the fitted size: the scale type lays the picture out again.
			mScale = 1f;
			setScaleType(ScaleType.FIT_CENTER);
			return;
		}
		if (getScaleType() != ScaleType.MATRIX) {
			// Zoom starts from the fitted picture.
			mMatrix.set(getImageMatrix());
			setScaleType(ScaleType.MATRIX);
		}
		// Applies only the change from the old scale, about the pinch focus; going from 2 to 3
		// scales by 1.5.
		mMatrix.postScale(newScale / mScale, newScale / mScale, focusX, focusY);
		mScale = newScale;
		setImageMatrix(mMatrix);
	}
}
