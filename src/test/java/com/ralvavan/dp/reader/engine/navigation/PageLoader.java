package com.ralvavan.dp.reader.engine.navigation;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

/** The static page loader of LayoutContainer, as the tests see it. */
public class PageLoader {

	/**
	 * Waits until the loader has run every task queued: its tasks wait on the main looper, which the
	 * next test resets, so a task left behind would block the loader for good.
	 */
	public static void drain() throws InterruptedException {
		AtomicBoolean drained = new AtomicBoolean();
		LayoutContainer._executor.execute(() -> drained.set(true));
		for (int i = 0; i < 300 && !drained.get(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}
		assertTrue(drained.get());
	}
}
