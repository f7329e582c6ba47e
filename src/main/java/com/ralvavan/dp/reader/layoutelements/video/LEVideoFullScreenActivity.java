/*
 * Shows one video element full screen. It rebuilds an LEVideo from the serialized description,
 * seeks to the passed position and toggles playback on tap. On Back it returns the description,
 * position and playing state under the same extra keys it received.
 */
package com.ralvavan.dp.reader.layoutelements.video;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.ralvavan.dp.reader.model.layoutelements.LEVideoDescription;

/**
 * Full-screen host of one video element. It starts at the given position and returns the
 * description, the position reached and whether it was playing.
 */
public class LEVideoFullScreenActivity extends Activity {

	public static final String EXTRA_DESCRIPTION = "ExtraDescription";
	public static final String EXTRA_POSITION = "resultPosition";
	public static final String EXTRA_PLAYING = "resultIsPlaying";

	private LEVideo _video;
	private LEVideoDescription _description;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_description = (LEVideoDescription) getIntent().getSerializableExtra(EXTRA_DESCRIPTION);
		// This activity is the element's context, so the Activity cast in startFullscreen also
		// succeeds here.
		_video = new LEVideo(this);
		_video.setBackgroundColor(Color.BLACK);
		_video.setLayoutElementDescription(_description);
		_video.preload();
		setContentView(_video);
		_video.load();
		_video.start();
		// When the extras are missing, playback starts at position 0 and playing.
		_video.goToMedia(getIntent().getIntExtra(EXTRA_POSITION, 0), getIntent().getBooleanExtra(EXTRA_PLAYING, true));
		_video.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (_video.isMediaPlaying())
					_video.pauseMedia();
				else
					_video.playMedia();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Back is not passed to super; the result has to be set before finish so the caller
		// receives it.
		Intent result = new Intent();
		result.putExtra(EXTRA_DESCRIPTION, _description);
		result.putExtra(EXTRA_POSITION, _video.getMediaCurrentPosition());
		result.putExtra(EXTRA_PLAYING, _video.isMediaPlaying());
		setResult(RESULT_OK, result);
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		_video.pause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		_video.unload();
		_video.destroy();
	}
}
