/*
 * Hosts an LEMap that fills the activity, built from the description in the intent. The map is
 * taken through preload, load and start in that order. An optional camera extra moves the map
 * after start. Activity resume, pause and destroy are forwarded to the map. Back and the quit
 * button both return the description and the map's current camera.
 */
package com.ralvavan.dp.reader.layoutelements.map;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ralvavan.dp.reader.model.layoutelements.map.LEMapDescription;

/**
 * Full-screen host of a map element, opened at the inline map's camera when one is given. The
 * quit button and Back return the description and the camera reached.
 */
public class LEMapFullScreenActivity extends Activity {

	public static final String EXTRA_DESCRIPTION = "ExtraDescription";
	public static final String EXTRA_CAMERA_POSITION = "ExtraCameraPosition";

	private LEMap _map;
	private LEMapDescription _description;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_description = (LEMapDescription) getIntent().getSerializableExtra(EXTRA_DESCRIPTION);
		_map = new LEMap(this);
		_map.setFullScreenEnable(true);
		// The saved state is given to the map before preload; it is null on first creation.
		_map.setBundle(savedInstanceState);
		_map.setLayoutElementDescription(_description);
		_map.preload();
		setContentView(_map);
		_map.load();
		_map.start();
		// The camera is applied only after start, and is skipped when the caller passed none.
		MapCameraPosition camera = (MapCameraPosition) getIntent().getSerializableExtra(EXTRA_CAMERA_POSITION);
		if (camera != null)
			_map.updateMap(camera);
		_map.getQuitFullScreenButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The quit button reuses the Back path, so both return the same result.
				onBackPressed();
			}
		});
	}

	@Override
	public void onBackPressed() {
		Intent result = new Intent();
		result.putExtra(EXTRA_DESCRIPTION, _description);
		result.putExtra(EXTRA_CAMERA_POSITION, _map.getCameraPosition());
		setResult(RESULT_OK, result);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		_map.onActivityResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		_map.onActivityPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unload comes before destroy, the reverse of load.
		_map.unload();
		_map.destroy();
	}
}
