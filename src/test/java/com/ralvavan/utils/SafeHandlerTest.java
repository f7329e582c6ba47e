/*
 * Runs two postAndWait calls on a worker thread while the test thread pumps Robolectric's main
 * looper, checking that each runnable runs on the main looper and that the worker is released
 * afterwards, even after a throw.
 */
package com.ralvavan.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SafeHandlerTest {

	/** The worker blocks until the main thread has run the runnable, even when it throws. */
	@Test
	public void postAndWaitFromAWorkerRunsOnTheMainThread() throws Exception {
		final List<String> log = new ArrayList<String>();
		Thread worker = new Thread(() -> {
			SafeHandler.getInstance().postAndWait(() -> log.add("main " + (Looper.myLooper() == Looper.getMainLooper())));
			log.add("released");
			SafeHandler.getInstance().postAndWait(() -> {
				throw new IllegalStateException("boom");
			});
			log.add("released after throw");
		});
		worker.start();
		// Nothing pumps the main looper yet, so an empty log after 100 ms shows the worker is held
		// by the first postAndWait.
		Thread.sleep(100);
		assertTrue(log.isEmpty());
		for (int i = 0; i < 500 && worker.isAlive(); i++) {
			// The throwing runnable's exception comes out here on the test thread and is caught so
			// that pumping goes on until the worker ends.
			try {
				ShadowLooper.idleMainLooper();
			} catch (IllegalStateException e) {
				assertEquals("boom", e.getMessage());
			}
			Thread.sleep(10);
		}
		assertFalse(worker.isAlive());
		assertEquals(List.of("main true", "released", "released after throw"), log);
	}
}
