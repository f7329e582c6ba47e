package com.ralvavan.utils.widgets;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.easing.Easing;
import com.ralvavan.utils.AnimationMultiple;

import java.util.Random;

/**
 * ImageView with a Ken Burns effect: the image matrix pans and zooms from a start frame to an end
 * frame (parts of the image) over the duration, after the delay. Frames are kept relative (0..1) to
 * the image. Curve: 0 linear, 1 quadratic out, 2 cubic out. Fit mode: 0 the frame fills the content
 * rect (cropped), 1 it fits inside it.
 */
public class KenBurnsImageView extends ImageView implements AnimationMultiple.AnimationMultipleListener {

	private final AnimationMultiple _animation = new AnimationMultiple();
	private final float[] _current = new float[4];
	private float[] _start, _end;
	private RectF _relativeContentRect;
	private int _fitMode;
	private int _delay;
	private int _duration;
	private boolean _autoStart;
	private boolean _pendingStart;

	private final Runnable _startRunnable = new Runnable() {

		@Override
		public void run() {
			startAnimation();
		}
	};

	public KenBurnsImageView(Context context) {
		super(context);
		_animation.addAnimationMultipleListener(this);
	}

	/** Part of the view (0..1) where the frames are shown; the whole view by default. */
	public void setRelativeContentRect(Constants.Rect rect) {
		_relativeContentRect = toRectF(rect, 1, 1);
	}

	public void setCurve(int curve) {
		_animation.setAnimationEasing(curve == 1 ? Easing.QUADRATIC_OUT : curve == 2 ? Easing.CUBIC_OUT : null);
	}

	public void setFitMode(int mode) {
		_fitMode = mode;
	}

	/** In ms. */
	public void setDelay(int delay) {
		_delay = delay;
	}

	/** In ms. */
	public void setDuration(int duration) {
		_duration = duration;
	}

	/** Starts the delayed animation as soon as frames are initialised. */
	public void setAutoStart(boolean autoStart) {
		_autoStart = autoStart;
	}

	/** Frames in pixels of the image set. */
	public void initWithStartEndFrames(Constants.Rect start, Constants.Rect end) {
		Drawable d = getDrawable();
		if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			init(toRectF(start, d.getIntrinsicWidth(), d.getIntrinsicHeight()), toRectF(end, d.getIntrinsicWidth(), d.getIntrinsicHeight()));
		}
	}

	/**
	 * Frames relative (0..1) to the image.
	 * 
	 * @param keepInImage
	 *            clip the frames to the image
	 */
	public void initWithStartEndRelativeFrames(Constants.Rect start, Constants.Rect end, boolean keepInImage) {
		RectF s = toRectF(start, 1, 1), e = toRectF(end, 1, 1);
		if (keepInImage) {
			s.intersect(0, 0, 1, 1);
			e.intersect(0, 0, 1, 1);
		}
		init(s, e);
	}

	/** From the whole image to a random part of it, 1 / (1 + amplitude) of its size. */
	public void initWithAmplitude(float amplitude) {
		Random r = new Random();
		float size = 1 / (1 + amplitude);
		float left = r.nextFloat() * (1 - size), top = r.nextFloat() * (1 - size);
		init(new RectF(0, 0, 1, 1), new RectF(left, top, left + size, top + size));
	}

	public boolean isKenBurnsReady() {
		return getDrawable() != null && _start != null;
	}

	public void startAnimation() {
		removeCallbacks(_startRunnable);
		_pendingStart = false;
		if (isKenBurnsReady()) {
			_animation.startAnimation(_start.clone(), _end.clone(), _current, _duration);
		}
	}

	public void startDelayedAnimation() {
		removeCallbacks(_startRunnable);
		_pendingStart = true;
		postDelayed(_startRunnable, _delay);
	}

	/** True while animating or waiting for a delayed start. */
	public boolean isAnimationRunning() {
		return _pendingStart || _animation.isAnimationRunning();
	}

	/** Stops, keeping the current frame on screen. */
	public void stopAnimationWithCurrent() {
		removeCallbacks(_startRunnable);
		_pendingStart = false;
		_animation.stopAnimation();
	}

	/** Stops and goes back to the start frame. */
	public void reinit() {
		stopAnimationWithCurrent();
		if (_start != null) {
			System.arraycopy(_start, 0, _current, 0, 4);
			applyFrame();
		}
	}

	private void init(RectF start, RectF end) {
		_start = new float[] { start.left, start.top, start.right, start.bottom };
		_end = new float[] { end.left, end.top, end.right, end.bottom };
		setScaleType(ScaleType.MATRIX);
		reinit();
		if (_autoStart) {
			startDelayedAnimation();
		}
	}

	/** Maps the current frame of the image onto the content rect of the view. */
	private void applyFrame() {
		Drawable d = getDrawable();
		if (_start == null || d == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		float dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight();
		RectF src = new RectF(_current[0] * dw, _current[1] * dh, _current[2] * dw, _current[3] * dh);
		RectF rel = _relativeContentRect != null ? _relativeContentRect : new RectF(0, 0, 1, 1);
		RectF dst = new RectF(rel.left * getWidth(), rel.top * getHeight(), rel.right * getWidth(), rel.bottom * getHeight());
		if (src.width() <= 0 || src.height() <= 0) {
			return;
		}
		float sx = dst.width() / src.width(), sy = dst.height() / src.height();
		float scale = _fitMode == 1 ? Math.min(sx, sy) : Math.max(sx, sy);
		Matrix m = new Matrix();
		m.setScale(scale, scale);
		m.postTranslate(dst.centerX() - src.centerX() * scale, dst.centerY() - src.centerY() * scale);
		setImageMatrix(m);
	}

	private static RectF toRectF(Constants.Rect r, float w, float h) {
		return new RectF((float) r.origin.x / w, (float) r.origin.y / h, (float) (r.origin.x + r.size.width) / w,
				(float) (r.origin.y + r.size.height) / h);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		applyFrame();
	}

	@Override
	public void onAnimationMultipleStarted(Object sender) {
	}

	@Override
	public void onAnimationMultipleChanged(Object sender, float[] values) {
		applyFrame();
	}

	@Override
	public void onAnimationMultipleEnded(Object sender) {
	}

	@Override
	public void onAnimationMultipleStopped(Object sender) {
	}
}
