/*
 * Full-screen slideshow built from the description and start index carried in the intent. Each
 * fling steps the index by one and decodes that image on the UI thread with the inline element's
 * decoder. Back returns the description and the last index shown as an OK result.
 */
package com.ralvavan.dp.reader.layoutelements.imagescollection;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.ralvavan.dp.reader.model.layoutelements.LEImageCollectionDescription;

/**
 * Full-screen slideshow of a collection: a fling shows the next or previous image. Back returns
 * the description with the index shown.
 */
public class LEImagesCollectionFullScreenActivity extends Activity {

	public static final String EXTRA_DESCRIPTION = "ExtraDescription";
	public static final String EXTRA_INDEX = "ExtraDiaporamaIndex";

	private LEImageCollectionDescription _description;
	private ImageView _imageView;
	private int _index;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The description must be a serializable extra under EXTRA_DESCRIPTION; a missing index
		// defaults to 0.
		_description = (LEImageCollectionDescription) getIntent().getSerializableExtra(EXTRA_DESCRIPTION);
		_imageView = new ImageView(this);
		_imageView.setBackgroundColor(Color.BLACK);
		setContentView(_imageView);
		showImage(getIntent().getIntExtra(EXTRA_INDEX, 0));

		final GestureDetector detector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// A negative horizontal velocity is a fling to the left and shows the next image.
				// At the last image, showImage ignores the step.
				showImage(velocityX < 0 ? _index + 1 : _index - 1);
				return true;
			}
		});
		_imageView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				detector.onTouchEvent(event);
				// Returning true keeps every touch, so the detector sees each gesture from its
				// first DOWN event.
				return true;
			}
		});
	}

	private void showImage(int index) {
		// An out-of-range index leaves both _index and the shown image unchanged.
		if (index < 0 || index >= _description.getImages().size())
			return;
		_index = index;
		// A null result from decodeImage clears the view.
		_imageView.setImageBitmap(LEImagesCollection.decodeImage(_description.getImages().get(index)));
	}

	@Override
	public void onBackPressed() {
		Intent result = new Intent();
		result.putExtra(EXTRA_DESCRIPTION, _description);
		result.putExtra(EXTRA_INDEX, _index);
		setResult(RESULT_OK, result);
		finish();
	}
}
