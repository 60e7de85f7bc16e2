package com.lorriro.adapter;

import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Drag and pinch zoom of an ImageView in ScaleType.MATRIX. zoom is measured against the fitted
 * (FIT_XY) size: 1 is fitted, 2 twice as large. A pinch starting at the fitted size starts from
 * the FIT_XY matrix, so the image does not jump when the caller leaves FIT_XY.
 */
public class Imagedeal {
	private static final int NONE = 0, DRAG = 1, ZOOM = 2;

	private final ImageView img;
	final Matrix matrix = new Matrix();
	private final Matrix saved = new Matrix();
	private int mode = NONE;
	private float startX, startY, startDist, midX, midY;
	float zoom = 1f;
	private float savedZoom = 1f;

	private Imagedeal(ImageView img) {
		this.img = img;
	}

	public static Imagedeal getdeal(ImageView img) {
		return new Imagedeal(img);
	}

	/**
	 * Feeds one touch event; view is the ImageView given to getdeal. Returns true when a pinch
	 * ends (a finger lifts) with zoom at 1 or less: the matrix is back to the fitted one and the
	 * caller may return the view to FIT_XY.
	 */
	public boolean set(View view, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			saved.set(matrix);
			startX = event.getX();
			startY = event.getY();
			mode = DRAG;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			if (zoom <= 1f)
				fit();
			startDist = distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
			if (startDist > 10f) {
				saved.set(matrix);
				savedZoom = zoom;
				// The pivot in the image's own coordinates: the event may come from a parent view,
				// so the parent's screen offset (raw - local) is added and the image's taken off.
				int[] loc = new int[2];
				img.getLocationOnScreen(loc);
				midX = (event.getX(0) + event.getX(1)) / 2 + event.getRawX() - event.getX() - loc[0];
				midY = (event.getY(0) + event.getY(1)) / 2 + event.getRawY() - event.getY() - loc[1];
				mode = ZOOM;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				matrix.set(saved);
				matrix.postTranslate(event.getX() - startX, event.getY() - startY);
			} else if (mode == ZOOM && event.getPointerCount() > 1) {
				float f = distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1)) / startDist;
				matrix.set(saved);
				matrix.postScale(f, f, midX, midY);
				zoom = savedZoom * f;
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			mode = NONE;
			if (zoom <= 1f) {
				fit();
				img.setImageMatrix(matrix);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mode = NONE;
			break;
		}
		img.setImageMatrix(matrix);
		return false;
	}

	/**
	 * The FIT_XY matrix: the drawable stretched to the view's content box.
	 */
	private void fit() {
		matrix.reset();
		zoom = 1f;
		Drawable d = img.getDrawable();
		if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			float w = img.getWidth() - img.getPaddingLeft() - img.getPaddingRight();
			float h = img.getHeight() - img.getPaddingTop() - img.getPaddingBottom();
			matrix.setScale(w / d.getIntrinsicWidth(), h / d.getIntrinsicHeight());
		}
	}

	static float distance(float x0, float y0, float x1, float y1) {
		float dx = x1 - x0, dy = y1 - y0;
		return (float) Math.sqrt(dx * dx + dy * dy);
	}
}
