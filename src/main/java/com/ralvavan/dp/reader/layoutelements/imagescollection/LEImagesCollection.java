/*
 * Shows one image of the description's list at a time in a full-size ImageView and lets gestures
 * change which one. The gesture listener decides at gesture start whether it takes a tap, a double
 * tap or a horizontal swipe. At gesture end it moves the index by one through setCurrentIndex.
 * Preload decodes the current image on the calling thread and hands it to the view through
 * SafeHandler. Later index changes decode on a shared single-thread executor and drop results that
 * no longer match the current index. A double tap passes the description and the index to the
 * full-screen activity.
 */
package com.ralvavan.dp.reader.layoutelements.imagescollection;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.layoutelements.LEImageCollectionDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEImageDescription;
import com.ralvavan.events.DispatchEvent;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.utils.BitmapUtils;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.os.SingleThreadExecutor;
import com.ralvavan.utils.os.Task;

import java.util.List;

/**
 * Slideshow of the description's images. A horizontal swipe shows the next or previous image, a
 * tap runs the Click actions and a double tap opens the collection full screen (request 4900).
 */
public class LEImagesCollection extends LayoutElement<LEImageCollectionDescription> {

	/**
	 * Static, so decodes from every instance run one after another, in the order they were
	 * submitted.
	 */
	private static final SingleThreadExecutor sExecutor = new SingleThreadExecutor();

	private final ImageView _imageView;
	/**
	 * Index of the shown image. It starts at 0, and setCurrentIndex keeps it inside the list.
	 */
	private int _index;

	private final LayoutElementEventWellListener<LEImagesCollection> _eventWell = new LayoutElementEventWellListener<LEImagesCollection>(this) {
		@Override
		public boolean beginGesture(GestureType type, GestureDirection direction, Constants.Point p) {
			if (!super.beginGesture(type, direction, p))
				return false;
			if (type == GestureType.SingleTapUpConfirmed)
				return performClickActions();
			if (type == GestureType.DoubleTap) {
				startFullscreen();
				return true;
			}
			// A swipe is taken only when there is an image in its direction. For example, with 3
			// images at index 2, a Left swipe returns false and the gesture stays with the page.
			return type == GestureType.ScrollHorizontal && isHandledScroll(type, direction);
		}

		@Override
		public boolean isHandledScroll(GestureType type, GestureDirection direction) {
			// Left steps forward and Right steps back, so a swipe past either end is refused.
			return (direction == GestureDirection.Left && _index < getImages().size() - 1) || (direction == GestureDirection.Right && _index > 0);
		}

		@Override
		public boolean scrollHorizontal(MotionEvent e2, float distanceX) {
			// Consumes the movement without moving the image; the image changes only in
			// endGesture.
			return true;
		}

		@Override
		public boolean endGesture(GestureType type, GestureDirection direction) {
			if (type != GestureType.ScrollHorizontal || direction == null)
				return false;
			// setCurrentIndex clamps again, so this step can never leave the list.
			setCurrentIndex(direction == GestureDirection.Left ? _index + 1 : _index - 1);
			return true;
		}
	};

	public LEImagesCollection(Context context) {
		super(context);
		_imageView = new ImageView(context);
		_imageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		addView(_imageView);
	}

	private List<LEImageDescription> getImages() {
		return _layoutElementDescription.getImages();
	}

	/**
	 * Decodes an image of the collection at up to 2048 px, or gives null.
	 */
	static Bitmap decodeImage(LEImageDescription image) {
		try {
			// Any exception, such as a missing or unreadable file, is printed and becomes null,
			// and a null bitmap clears the ImageView.
			return BitmapUtils.getOptimizedBitmap(image.getFileSource().getAbsoluteFilePath(), 2048);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public void onPreload() {
		// With an empty list it returns before setLoadContentState, so the element is not marked
		// Loaded.
		if (getImages().isEmpty())
			return;
		// The decode runs on the calling thread; only setting the bitmap goes through SafeHandler,
		// and the state becomes Loaded after postAndWait returns.
		final Bitmap bitmap = decodeImage(getImages().get(_index));
		SafeHandler.getInstance().postAndWait(new Runnable() {
			@Override
			public void run() {
				_imageView.setImageBitmap(bitmap);
			}
		});
		setLoadContentState(Status.LoadState.Loaded);
	}

	public int getCurrentIndex() {
		return _index;
	}

	/**
	 * Shows the image at index, clamped to the collection; it is decoded in the background.
	 */
	public void setCurrentIndex(int index) {
		// Clamping example: with 5 images, 7 becomes 4 and -2 becomes 0.
		index = Math.max(0, Math.min(getImages().size() - 1, index));
		// The same index starts no decode.
		if (index == _index)
			return;
		_index = index;
		new Task<LEImageDescription, Bitmap>(getImages().get(index)) {
			@Override
			public Bitmap doInBackground() {
				return decodeImage(_data);
			}

			@Override
			public void postExecute(Bitmap result) {
				// Identity check against the current image. If another swipe happened before this
				// decode ended, the stale bitmap is dropped.
				if (getImages().get(_index) == _data)
					_imageView.setImageBitmap(result);
			}
		}.executeOnExecutor(sExecutor);
	}

	@Override
	public void startFullscreen() {
		// Registered full-screen listeners are told before the activity is launched.
		DispatchListenersManager.getInstance().perform(new DispatchEvent<OnLEImagesCollectionFullScreenListener>(OnLEImagesCollectionFullScreenListener.class) {
			@Override
			public void dispatch(OnLEImagesCollectionFullScreenListener listener) {
				listener.onLEImagesCollectionFullScreen(LEImagesCollection.this);
			}
		});
		Intent intent = new Intent(getContext(), LEImagesCollectionFullScreenActivity.class);
		intent.putExtra(LEImagesCollectionFullScreenActivity.EXTRA_DESCRIPTION, _layoutElementDescription);
		intent.putExtra(LEImagesCollectionFullScreenActivity.EXTRA_INDEX, _index);
		((Activity) getContext()).startActivityForResult(intent, 4900);
	}

	@Override
	public LayoutElementEventWellListener<?> getEventWellListener() {
		return _eventWell;
	}

	@Override
	public void onDestroy() {
		// Releases the view's reference to the shown bitmap.
		_imageView.setImageBitmap(null);
	}
}
