package com.ralvavan.dp.reader;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.engine.navigation.ILayoutPager;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.engine.navigation.PageLoader;
import com.ralvavan.dp.template.zavereader.ZaveReaderApplicationUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.stream.Stream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Opens the reader as the launcher does, and finds its views.
 */
public class ReaderTestSupport {

	public static final String EXAMPLE = new File("example/issue").getAbsolutePath();

	/** Copies the example into the folder, without the disk cache that a reader start leaves in it. */
	public static String copyExample(File folder) throws IOException {
		Path from = new File(EXAMPLE).toPath();
		try (Stream<Path> paths = Files.walk(from).filter(path -> !from.relativize(path).startsWith(".cache"))) {
			for (Path path : (Iterable<Path>) paths::iterator) {
				Files.copy(path, folder.toPath().resolve(from.relativize(path).toString()),
						StandardCopyOption.REPLACE_EXISTING);
			}
		}
		return folder.getPath();
	}

	/**
	 * Copies the example into the folder, with one text replaced in one of its files.
	 */
	public static String copyExample(File folder, String file, String text, String replacement) throws IOException {
		copyExample(folder);
		Path edited = folder.toPath().resolve(file);
		Files.writeString(edited, Files.readString(edited).replace(text, replacement));
		return folder.getPath();
	}

	public static Intent intent(String path, String hash, String issueId) {
		return ZaveReaderApplicationUtils.getReaderIntent(RuntimeEnvironment.getApplication(), path, hash, issueId);
	}

	private static final List<ActivityController<?>> STARTED = new ArrayList<ActivityController<?>>();

	public static ActivityController<ReaderPrivateActivity> start(Intent intent) {
		ActivityController<ReaderPrivateActivity> controller = Robolectric.buildActivity(ReaderPrivateActivity.class,
				intent);
		STARTED.add(controller);
		return controller.setup();
	}

	/** Destroys the readers started, as their end would: the next reader gets fresh singletons. */
	public static void destroyAll() throws InterruptedException {
		for (ActivityController<?> controller : STARTED) {
			controller.destroy();
		}
		STARTED.clear();
		PageLoader.drain();
	}

	/**
	 * Starts the reader and waits until its first page is loaded.
	 */
	public static ActivityController<ReaderPrivateActivity> open(Intent intent) throws InterruptedException {
		ActivityController<ReaderPrivateActivity> controller = start(intent);
		ReaderPrivateActivity activity = controller.get();
		waitFor(() -> activity.getReaderBarManager() != null);
		ReaderView readerView = readerView(activity);
		waitFor(() -> isLoaded(readerView));
		settle();
		return controller;
	}

	/** Lets the page loading and its fade end. */
	public static void settle() throws InterruptedException {
		for (int i = 0; i < 20; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	public static ReaderView readerView(ReaderActivity activity) {
		return find(activity.getWindow().getDecorView(), ReaderView.class);
	}

	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		waitFor(condition, Duration.ZERO);
	}

	/** Polls the condition, each round running the main looper's clock on by step. */
	public static void waitFor(BooleanSupplier condition, Duration step) throws InterruptedException {
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(step);
			Thread.sleep(20);
		}
		ShadowLooper.idleMainLooper();
		assertTrue(condition.getAsBoolean());
	}

	/** The current page is shown once all its elements are loaded. */
	public static boolean isLoaded(ReaderView readerView) {
		LayoutContainer lc = readerView.getCurrentLayoutContainer();
		return lc != null && !lc.getLayoutElements().isEmpty()
				&& lc.getComponentStateType() == ILayoutPager.ComponentStateType.Loaded;
	}

	public static void waitForPage(ReaderActivity activity, int article, int page) throws InterruptedException {
		ReaderView readerView = readerView(activity);
		waitFor(() -> readerView.getCurrentArticleIndex() == article && readerView.getCurrentPageIndex() == page);
	}

	public static <T extends View> T find(View root, Class<T> type) {
		return type.cast(find(root, type::isInstance));
	}

	public static TextView findText(View root, String text) {
		return (TextView) find(root, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
	}

	/** The first view of the tree, depth first, that matches. */
	private static View find(View root, Predicate<View> match) {
		if (match.test(root)) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = find(((ViewGroup) root).getChildAt(i), match);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	public static void touch(Activity activity, int action, long downTime, float x, float y) {
		MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
		activity.getWindow().getDecorView().dispatchTouchEvent(event);
		event.recycle();
	}

	/** A horizontal swipe through the reader view along its bottom edge, clear of the elements; without a fling the finger rests before it is lifted. */
	public static void swipe(View readerView, float fromX, float toX, boolean fling) {
		View root = readerView.getRootView();
		long down = SystemClock.uptimeMillis();
		int[] location = new int[2];
		readerView.getLocationOnScreen(location);
		float y = location[1] + readerView.getHeight() - 8;
		root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, y, 0));
		for (int i = 1; i <= 10; i++) {
			root.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10, y, 0));
		}
		long up = down + (fling ? 110 : 500);
		root.dispatchTouchEvent(MotionEvent.obtain(down, up, MotionEvent.ACTION_MOVE, toX, y, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(down, up, MotionEvent.ACTION_UP, toX, y, 0));
	}

	/** One tap on the page, then waits longer than a double tap. */
	public static void tapPage(Activity activity, float x, float y) {
		tapPage(activity, x, y, 400);
	}

	public static void doubleTapPage(Activity activity, float x, float y) {
		tapPage(activity, x, y, 100);
		tapPage(activity, x, y, 400);
	}

	private static void tapPage(Activity activity, float x, float y, long waitMs) {
		long down = SystemClock.uptimeMillis();
		touch(activity, MotionEvent.ACTION_DOWN, down, x, y);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		touch(activity, MotionEvent.ACTION_UP, down, x, y);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(waitMs));
	}

	/**
	 * Taps the item of the view tree with that text.
	 */
	public static void tap(View root, String text) {
		TextView view = findText(root, text);
		assertNotNull(text, view);
		view.performClick();
		ShadowLooper.idleMainLooper();
	}
}
