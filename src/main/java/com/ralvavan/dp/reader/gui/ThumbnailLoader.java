package com.ralvavan.dp.reader.gui;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.PreviewConstraint;
import com.ralvavan.dp.reader.model.SpreadHelper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Decodes thumbnails off the UI thread, one at a time, and sets them on their views.
 */
public class ThumbnailLoader {

	private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
	private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

	public static void load(final ImageView view, final Callable<Bitmap> decoder) {
		EXECUTOR.execute(() -> {
			try {
				final Bitmap bitmap = decoder.call();
				MAIN_HANDLER.post(() -> view.setImageBitmap(bitmap));
			} catch (Exception e) {
				Log.e("ThumbnailLoader", "can't decode a thumbnail", e);
			}
		});
	}

	/**
	 * Loads the thumbnail of the page (all the pages of a spread side by side) scaled to the given height.
	 */
	public static void loadPage(ImageView view, final Page page, final int height) {
		load(view, () -> SpreadHelper.concatBitmaps(SpreadHelper.splitString(page.getThumbnailFilePath()),
				new PreviewConstraint(PreviewConstraint.PREVIEW_CONSTRAINT_HEIGHT, height, true)));
	}
}
