/*
 * Drives a MediaPlayer for a sound-type element across the element lifecycle. onLoad creates the
 * player and prepares it asynchronously. Taps toggle playback, onPause pauses, and onUnload saves
 * the position before releasing the player. Until preparation finishes, play requests and
 * positions are only stored in fields; the prepared callback applies them. Start, pause, stop and
 * completion are sent to the registered listeners, and completion also runs the description's
 * FinishedMedia actions.
 */
package com.ralvavan.dp.reader.layoutelements;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralvavan.dp.reader.layoutelements.visitor.LayoutElementMediaVisitor;
import com.ralvavan.dp.reader.layoutelements.visitor.LayoutElementVisitor;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.layoutelements.LESoundDescription;

import java.util.ArrayList;
import java.util.List;

/**
 * Element that plays the description's file with a MediaPlayer. A tap plays or pauses it, a play
 * icon shows while it is not playing, and the media listeners hear of start, pause, stop and
 * completion. The player exists between load and unload.
 */
public abstract class LayoutElementMedia<T extends LESoundDescription> extends LayoutElement<T> {

	public interface MediaEventListener {
		void onCompletion(LayoutElementMedia<?> sender, LESoundDescription description);

		void onStart(LayoutElementMedia<?> sender, LESoundDescription description);

		void onPause(LayoutElementMedia<?> sender, LESoundDescription description);

		void onStop(LayoutElementMedia<?> sender, LESoundDescription description);
	}

	private enum MediaEvent {
		Start, Pause, Stop, Completion
	}

	/**
	 * Kept unique and in registration order. This class never removes a listener.
	 */
	private final List<MediaEventListener> _mediaListeners = new ArrayList<MediaEventListener>();

	protected MediaPlayer _player;
	/**
	 * True only between the prepared callback and release. While false, _player must not be asked
	 * for its state or position, so isMediaPlaying and getMediaCurrentPosition check this flag
	 * first.
	 */
	private boolean _prepared;
	/**
	 * Set when play is requested before preparation ends; the prepared callback then starts
	 * playback. Cleared by pause, by release and by an actual start.
	 */
	private boolean _playWhenPrepared;
	/**
	 * Position in ms to resume from. It is saved on unload, rewound to 0 on completion and set by
	 * goToMedia. seekTo applies it when the next player is prepared.
	 */
	private int _position;
	private final ImageView _playIcon;

	private final LayoutElementEventWellListener<LayoutElementMedia<T>> _eventWell = new LayoutElementEventWellListener<LayoutElementMedia<T>>(this) {
		@Override
		public boolean beginGesture(GestureType type, GestureDirection direction, Constants.Point p) {
			// Taps outside the element, or while it is not shown, are declined.
			if (!super.beginGesture(type, direction, p))
				return false;
			if (type == GestureType.SingleTapUpConfirmed) {
				if (isMediaPlaying())
					pauseMedia();
				else
					playMedia();
				return true;
			}
			// Other gesture types are declined. A double tap counts only when the subclass's
			// onDoubleTap returns true.
			return type == GestureType.DoubleTap && onDoubleTap();
		}
	};

	public LayoutElementMedia(Context context) {
		super(context);
		_playIcon = new ImageView(context);
		_playIcon.setImageResource(android.R.drawable.ic_media_play);
		// Centred over the element. It is added to the element in onLoad, not here.
		_playIcon.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	public void addMediaEventListener(MediaEventListener listener) {
		// Registering the same listener twice has no effect, so it hears each event once.
		if (!_mediaListeners.contains(listener))
			_mediaListeners.add(listener);
	}

	@Override
	public void accept(LayoutElementVisitor visitor) {
		// A visitor that is not a media visitor skips this element.
		if (visitor instanceof LayoutElementMediaVisitor)
			((LayoutElementMediaVisitor) visitor).visit(this);
	}

	@Override
	public LayoutElementEventWellListener<?> getEventWellListener() {
		return _eventWell;
	}

	/**
	 * Double tap on the element; true when handled.
	 */
	protected boolean onDoubleTap() {
		return false;
	}

	@Override
	public void onPreload() {
		// Nothing is fetched in advance. The content counts as loaded at once, and the player is
		// only created in onLoad.
		setLoadContentState(Status.LoadState.Loaded);
	}

	@Override
	public void onLoad() {
		// The parent check stops a repeated load from adding the icon a second time.
		if (_playIcon.getParent() == null)
			addView(_playIcon);
		// A player that survives an earlier load is kept as it is, with its listeners and source.
		if (_player != null)
			return;
		_prepared = false;
		_player = new MediaPlayer();
		onPlayerCreated(_player);
		_player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				_prepared = true;
				// Restores the position saved by an unload or by goToMedia; 0 on a first load.
				mp.seekTo(_position);
				if (_playWhenPrepared)
					playMedia();
			}
		});
		_player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Playback ended, so the icon returns and the saved position is rewound.
				_position = 0;
				_playIcon.setVisibility(View.VISIBLE);
				performMediaEvent(MediaEvent.Completion);
				for (AveActionDescription action : _layoutElementDescription.getAveActions(AveActionDescription.TriggerType.FinishedMedia))
					performOnAveAction(action);
			}
		});
		try {
			_player.setDataSource(_layoutElementDescription.getFileSource().getAbsoluteFilePath());
			// Preparation finishes later on a callback. Play requests made before then are
			// deferred through _playWhenPrepared.
			_player.prepareAsync();
		} catch (Exception e) {
			Log.w("LayoutElementMedia", "cannot play " + _layoutElementDescription.getID() + ": " + e);
			// After a failed source, the player is gone, so playMedia does nothing until the next
			// load.
			releasePlayer();
		}
	}

	/**
	 * Set up a new player before its data source is set.
	 */
	protected void onPlayerCreated(MediaPlayer player) {
	}

	@Override
	public void onPause() {
		pauseMedia();
	}

	@Override
	public void onUnload() {
		// Playing state and position are read before release because both need the prepared
		// player. Stop is reported only if playback was actually running.
		boolean wasPlaying = isMediaPlaying();
		_position = getMediaCurrentPosition();
		releasePlayer();
		if (wasPlaying)
			performMediaEvent(MediaEvent.Stop);
	}

	@Override
	public void onDestroy() {
		releasePlayer();
	}

	private void releasePlayer() {
		_playWhenPrepared = false;
		if (_player != null) {
			_player.release();
			_player = null;
		}
		_prepared = false;
	}

	public void playMedia() {
		if (_player == null)
			return;
		if (!_prepared) {
			// Not ready yet, so the request is remembered. The prepared callback calls playMedia
			// again.
			_playWhenPrepared = true;
			return;
		}
		_playWhenPrepared = false;
		// An already playing player is left alone, so listeners get no duplicate Start.
		if (!_player.isPlaying()) {
			_player.start();
			_playIcon.setVisibility(View.GONE);
			performMediaEvent(MediaEvent.Start);
		}
	}

	public void pauseMedia() {
		_playWhenPrepared = false;
		if (isMediaPlaying()) {
			_player.pause();
			_playIcon.setVisibility(View.VISIBLE);
			performMediaEvent(MediaEvent.Pause);
		}
	}

	/**
	 * Moves to a position in ms and plays or pauses there.
	 */
	public void goToMedia(int positionMs, boolean playing) {
		_position = positionMs;
		// While unprepared, the position is only stored; the prepared callback applies it.
		if (_prepared)
			_player.seekTo(positionMs);
		if (playing)
			playMedia();
		else
			pauseMedia();
	}

	public boolean isMediaPlaying() {
		return _prepared && _player.isPlaying();
	}

	public int getMediaCurrentPosition() {
		// Before preparation or after release, the last saved position is reported instead.
		return _prepared ? _player.getCurrentPosition() : _position;
	}

	private void performMediaEvent(MediaEvent event) {
		// Iterating over a copy lets a listener register another listener during the callback
		// without a ConcurrentModificationException.
		for (MediaEventListener listener : new ArrayList<MediaEventListener>(_mediaListeners)) {
			switch (event) {
			case Start:
				listener.onStart(this, _layoutElementDescription);
				break;
			case Pause:
				listener.onPause(this, _layoutElementDescription);
				break;
			case Stop:
				listener.onStop(this, _layoutElementDescription);
				break;
			// Completion is the only case left, so it is handled here.
			default:
				listener.onCompletion(this, _layoutElementDescription);
				break;
			}
		}
	}
}
