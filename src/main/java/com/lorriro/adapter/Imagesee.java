package com.lorriro.adapter;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Drag and pinch zoom of the picture in an ImageView, through its image matrix. The view is put
 * in MATRIX scale type and the picture starts fitted and centred in it.
 */
public class Imagesee {
	private static final int NONE = 0, DRAG = 1, ZOOM = 2;
	private static final float MAX_ZOOM = 4f;// 相对初始大小的最大倍数

	private ImageView view;
	private Matrix matrix = new Matrix();
	private Matrix savedMatrix = new Matrix();
	private Matrix baseMatrix = new Matrix();
	private float baseScale;
	private int mode = NONE;
	private PointF start = new PointF();
	private PointF mid = new PointF();
	private float oldDist = 1f;

	/** Takes over the view's image matrix; called again for each new picture. */
	public static Imagesee getdeal(ImageView view) {
		return new Imagesee(view);
	}

	private Imagesee(ImageView view) {
		this.view = view;
		view.setScaleType(ImageView.ScaleType.MATRIX);
		Drawable d = view.getDrawable();
		if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && view.getWidth() > 0
				&& view.getHeight() > 0) {
			baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
					new RectF(0, 0, view.getWidth(), view.getHeight()), Matrix.ScaleToFit.CENTER);
		}
		baseScale = scaleOf(baseMatrix);
		matrix.set(baseMatrix);
		view.setImageMatrix(matrix);
	}

	/**
	 * One finger drags, two fingers zoom about their middle, up to MAX_ZOOM times the starting
	 * size. Returns true when a gesture ends smaller than the starting size; the picture is then
	 * put back to its starting place and size.
	 */
	public boolean set(View v, MotionEvent event) {
		if (view == null) {
			return false;
		}
		boolean reset = false;
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			savedMatrix.set(matrix);
			start.set(event.getX(), event.getY());
			mode = DRAG;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = spacing(event);
			if (oldDist > 10f) {
				savedMatrix.set(matrix);
				mid.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
				mode = ZOOM;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				matrix.set(savedMatrix);
				matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
			} else if (mode == ZOOM && event.getPointerCount() > 1) {
				float newDist = spacing(event);
				if (newDist > 10f) {
					float scale = newDist / oldDist;
					float saved = scaleOf(savedMatrix);
					if (saved * scale > baseScale * MAX_ZOOM) {
						scale = baseScale * MAX_ZOOM / saved;
					}
					matrix.set(savedMatrix);
					matrix.postScale(scale, scale, mid.x, mid.y);
				}
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// The finger left down would jump the picture, so dragging waits for a new touch.
			mode = NONE;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mode = NONE;
			if (scaleOf(matrix) < baseScale) {
				matrix.set(baseMatrix);
				reset = true;
			}
			break;
		}
		view.setImageMatrix(matrix);
		return reset;
	}

	/** Lets go of the view; later touches do nothing. */
	public void stop() {
		mode = NONE;
		view = null;
	}

	private static float spacing(MotionEvent event) {
		if (event.getPointerCount() < 2) {
			return 0f;
		}
		return Imagedeal.distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
	}

	private static float scaleOf(Matrix m) {
		float[] values = new float[9];
		m.getValues(values);
		return values[Matrix.MSCALE_X];
	}
}
