package com.ralvavan.dp.reader.layoutelements.image;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * ImageView whose image is pinch-zoomed (1x to MAX_ZOOM) and panned through its matrix. The
 * image never leaves a gap at an edge it overflows, and stays centred along an axis it fits.
 */
public class PanZoomImageViewEventWell extends ImageView {

	public static final float MAX_ZOOM = 4f;

	private final Matrix _matrix = new Matrix();
	private final RectF _rect = new RectF();
	private float _zoom = 1f;

	public PanZoomImageViewEventWell(Context context) {
		super(context);
	}

	public void resetPanZoom() {
		_zoom = 1f;
		setScaleType(ScaleType.FIT_CENTER);
	}

	public boolean isZoomed() {
		return _zoom > 1f;
	}

	/**
	 * Zooms by a relative factor around a point in view pixels.
	 */
	public void zoom(float factor, float focusX, float focusY) {
		if (getDrawable() == null)
			return;
		if (getScaleType() != ScaleType.MATRIX) {
			_matrix.set(getImageMatrix());
			setScaleType(ScaleType.MATRIX);
		}
		float zoom = Math.max(1f, Math.min(MAX_ZOOM, _zoom * factor));
		_matrix.postScale(zoom / _zoom, zoom / _zoom, focusX, focusY);
		_zoom = zoom;
		if (zoom == 1f)
			resetPanZoom();
		else
			applyMatrix(0, 0);
	}

	/**
	 * Moves the zoomed image; false when it cannot move that way.
	 */
	public boolean pan(float dx, float dy) {
		return isZoomed() && applyMatrix(dx, dy);
	}

	private boolean applyMatrix(float dx, float dy) {
		Drawable d = getDrawable();
		_rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		_matrix.mapRect(_rect);
		float tx = clamp(dx, _rect.left, _rect.right, getWidth());
		float ty = clamp(dy, _rect.top, _rect.bottom, getHeight());
		_matrix.postTranslate(tx, ty);
		setImageMatrix(_matrix);
		return (dx != 0 && tx != 0) || (dy != 0 && ty != 0);
	}

	private static float clamp(float delta, float start, float end, float size) {
		if (end - start <= size)
			return (size - (end - start)) / 2 - start;
		return Math.max(size - end, Math.min(-start, delta));
	}
}
