/*
 * Interpolates any number of float channels together from start to end values and reports each
 * frame to registered listeners on the main thread. A start call stores the arrays, stamps the
 * start time and posts the tick runnable. The tick then reposts itself every 16 ms until the eased
 * fraction reaches 1, and finally calls the ended callbacks. A stop call or a new start bumps the
 * generation counter, so a tick already running for an older run stops rescheduling. The same
 * caller-supplied output array is filled in place on every frame.
 */
package com.ralvavan.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.ralvavan.easing.Easing;

import java.util.ArrayList;
import java.util.List;

/**
 * Tween of several float channels at once, ticking on the main thread (about 60 fps). Linear unless
 * an easing is set.
 */
public class AnimationMultiple {

	public interface AnimationMultipleListener {

		void onAnimationMultipleStarted(Object sender);

		void onAnimationMultipleChanged(Object sender, float[] values);

		void onAnimationMultipleEnded(Object sender);

		void onAnimationMultipleStopped(Object sender);
	}

	private static final int FRAME_MS = 16;

	/**
	 * Bound to the main looper, so ticks and the listener callbacks they make run on the main
	 * thread whichever thread starts the animation.
	 */
	private final Handler _handler = new Handler(Looper.getMainLooper());
	private final List<AnimationMultipleListener> _listeners = new ArrayList<AnimationMultipleListener>();
	private Easing _easing;
	private float[] _from, _to, _values;
	private int _duration;
	private long _startTime;
	private volatile boolean _running;
	// Changes on every start and stop, so a tick of a replaced run does nothing more.
	private int _generation;

	private final Runnable _tick = new Runnable() {

		@Override
		public void run() {
			// Captured before the listeners run, because a listener may restart or stop the
			// animation from inside the changed callback; the check below then keeps this old tick
			// from rescheduling or reporting an end.
			int gen = _generation;
			long elapsed = SystemClock.uptimeMillis() - _startTime;
			// Fraction of the duration, capped at 1; e.g. 100 ms elapsed of 400 gives 0.25. A
			// duration of zero or less jumps straight to 1, giving one changed call and then the
			// end.
			float t = _duration <= 0 ? 1f : Math.min(1f, elapsed / (float) _duration);
			float e = _easing == null ? t : _easing.ease(t);
			for (int i = 0; i < _values.length; i++) {
				_values[i] = _from[i] + (_to[i] - _from[i]) * e;
			}
			for (AnimationMultipleListener l : listeners()) {
				l.onAnimationMultipleChanged(AnimationMultiple.this, _values);
			}
			if (gen != _generation) {
				return;
			}
			if (t >= 1f) {
				_running = false;
				_generation++;
				for (AnimationMultipleListener l : listeners()) {
					l.onAnimationMultipleEnded(AnimationMultiple.this);
				}
			} else {
				_handler.postDelayed(this, FRAME_MS);
			}
		}
	};

	public AnimationMultiple() {
	}

	/** One channel from from to to, started by {@link #startAnimation()}. */
	public AnimationMultiple(float from, float to, int durationMs) {
		_from = new float[] { from };
		_to = new float[] { to };
		_values = new float[1];
		_duration = durationMs;
	}

	public void setAnimationEasing(Easing easing) {
		_easing = easing;
	}

	public void addAnimationMultipleListener(AnimationMultipleListener l) {
		synchronized (_listeners) {
			_listeners.add(l);
		}
	}

	public boolean isAnimationRunning() {
		return _running;
	}

	public void startAnimation() {
		startAnimation(_from, _to, _values, _duration);
	}

	/** Two channels, values [x, y]. */
	public void startAnimation(float fromX, float toX, float fromY, float toY, int durationMs) {
		startAnimation(new float[] { fromX, fromY }, new float[] { toX, toY }, new float[2], durationMs);
	}

	/** N channels; out receives the values passed to the listeners. A running animation restarts. */
	public void startAnimation(float[] from, float[] to, float[] out, int durationMs) {
		// Drops a tick still queued from a previous run, so restarting never leaves two tick
		// chains posting in parallel.
		_handler.removeCallbacks(_tick);
		_from = from;
		_to = to;
		_values = out;
		_duration = durationMs;
		_startTime = SystemClock.uptimeMillis();
		int gen = ++_generation;
		_running = true;
		for (AnimationMultipleListener l : listeners()) {
			l.onAnimationMultipleStarted(this);
		}
		// A started listener may have stopped or restarted the animation, which moves the
		// generation on; the first tick is then not posted.
		if (gen == _generation) {
			_handler.post(_tick);
		}
	}

	public void stopAnimation() {
		// Only a running animation is stopped and reported, so a repeated stop, or a stop after
		// the end, does nothing.
		if (_running) {
			_handler.removeCallbacks(_tick);
			_running = false;
			_generation++;
			for (AnimationMultipleListener l : listeners()) {
				l.onAnimationMultipleStopped(this);
			}
		}
	}

	/**
	 * Snapshot under the lock, so listeners can be added during a callback without disturbing the
	 * loop over them.
	 */
	private AnimationMultipleListener[] listeners() {
		synchronized (_listeners) {
			return _listeners.toArray(new AnimationMultipleListener[0]);
		}
	}
}
