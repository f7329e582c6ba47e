package com.ralvavan.dp.reader.layoutelements.image.tile;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Decodes the tiles of full-screen images one at a time, in request order, and hands them over on
 * the main thread. stopAnyTask drops the queued loads and the result of the running one.
 */
public class TileLoader {

	public interface OnTileLoadedListener {
		void onTileLoaded(Tile tile);
	}

	private static TileLoader sInstance;

	private final ThreadPoolExecutor _executor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
	private final Handler _handler = new Handler(Looper.getMainLooper());
	private final AtomicInteger _generation = new AtomicInteger();

	public static synchronized TileLoader getInstance() {
		if (sInstance == null)
			sInstance = new TileLoader();
		return sInstance;
	}

	public void load(final Tile tile, final OnTileLoadedListener listener) {
		final int generation = _generation.get();
		_executor.execute(new Runnable() {
			@Override
			public void run() {
				if (generation != _generation.get())
					return;
				final Bitmap bitmap = BitmapFactory.decodeFile(tile.path);
				_handler.post(new Runnable() {
					@Override
					public void run() {
						if (bitmap != null && generation == _generation.get()) {
							tile.bitmap = bitmap;
							listener.onTileLoaded(tile);
						}
					}
				});
			}
		});
	}

	public void stopAnyTask() {
		_generation.incrementAndGet();
		_executor.getQueue().clear();
	}
}
