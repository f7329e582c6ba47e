/*
 * Plays a media element's video on a SurfaceView that fills the element, and attaches the player
 * to the surface whichever of the two is ready first. It records the video's native size as the
 * player reports it. A double tap passes the description, current position and playing state to
 * LEVideoFullScreenActivity and pauses the inline copy.
 */
package com.ralvavan.dp.reader.layoutelements.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.layoutelements.LayoutElementMedia;
import com.ralvavan.dp.reader.layoutelements.visitor.LEVideoVisitor;
import com.ralvavan.dp.reader.layoutelements.visitor.LayoutElementVisitor;
import com.ralvavan.dp.reader.model.layoutelements.LEVideoDescription;
import com.ralvavan.utils.media.MediaControllerView;

/**
 * Video element: the media element drawn on a surface. A double tap opens it full screen at the
 * same position (request 5113).
 */
public class LEVideo extends LayoutElementMedia<LEVideoDescription> implements MediaControllerView.MediaPlayerViewListener {

	private final SurfaceView _surface;
	/**
	 * Tracks the surface lifecycle, so a player created before the surface exists waits for
	 * surfaceCreated to attach it.
	 */
	private boolean _surfaceReady;
	/**
	 * Native video size from the size-change callback; both values stay 0 until the player reports
	 * a size.
	 */
	private int _videoWidth;
	private int _videoHeight;

	public LEVideo(Context context) {
		super(context);
		_surface = new SurfaceView(context);
		_surface.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		_surface.getHolder().addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				_surfaceReady = true;
				// The player may already exist when the surface arrives late, so it is attached
				// here.
				if (_player != null)
					_player.setDisplay(holder);
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				_surfaceReady = false;
				if (_player != null)
					_player.setDisplay(null);
			}
		});
		addView(_surface);
	}

	@Override
	protected void onPlayerCreated(MediaPlayer player) {
		// If the surface is not ready yet, surfaceCreated attaches the player later.
		if (_surfaceReady)
			player.setDisplay(_surface.getHolder());
		player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
			@Override
			public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
				_videoWidth = width;
				_videoHeight = height;
			}
		});
	}

	public int getRealVideoWidth() {
		return _videoWidth;
	}

	public int getRealVideoHeight() {
		return _videoHeight;
	}

	@Override
	protected boolean onDoubleTap() {
		startFullscreen();
		return true;
	}

	@Override
	public void startFullscreen() {
		Intent i = new Intent(getContext(), LEVideoFullScreenActivity.class);
		i.putExtra(LEVideoFullScreenActivity.EXTRA_DESCRIPTION, _layoutElementDescription);
		// Position and playing flag are read before pauseMedia, so the flag reflects the state
		// before this pause.
		i.putExtra(LEVideoFullScreenActivity.EXTRA_POSITION, getMediaCurrentPosition());
		i.putExtra(LEVideoFullScreenActivity.EXTRA_PLAYING, isMediaPlaying());
		// The context must be an Activity, or the cast below throws ClassCastException.
		pauseMedia();
		((Activity) getContext()).startActivityForResult(i, 5113);
	}

	@Override
	public void accept(LayoutElementVisitor visitor) {
		// The generic visit runs first, then a visitor that implements LEVideoVisitor also gets
		// this element.
		super.accept(visitor);
		if (visitor instanceof LEVideoVisitor)
			((LEVideoVisitor) visitor).visit(this);
	}
}
