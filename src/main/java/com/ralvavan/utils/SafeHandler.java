package com.ralvavan.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;

/**
 * Main-thread handler usable from any thread, including threads without a Looper.
 */
public class SafeHandler {

	private static final SafeHandler sInstance = new SafeHandler();

	public static SafeHandler getInstance() {
		return sInstance;
	}

	public Handler createHandler() {
		return new Handler(Looper.getMainLooper());
	}

	/** Runs r on the main thread and blocks until it has finished (inline on the main thread). */
	public void postAndWait(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper())
			r.run();
		else
			runAndWait(createHandler()::post, r);
	}

	/** Hands r to the executor and blocks until it has finished. */
	public static void runAndWait(Executor executor, Runnable r) {
		CountDownLatch done = new CountDownLatch(1);
		executor.execute(() -> {
			try {
				r.run();
			} finally {
				done.countDown();
			}
		});
		try {
			done.await();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
