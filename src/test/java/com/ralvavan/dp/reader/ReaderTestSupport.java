package com.ralvavan.dp.reader;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvavan.dp.reader.engine.ReaderView;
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
import java.util.stream.Stream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Opens the reader as the launcher does, and finds its views.
 */
class ReaderTestSupport {

	static final String EXAMPLE = new File("example/issue").getAbsolutePath();

	/**
	 * Copies the example into the folder, with one text replaced in one of its files.
	 */
	static String copyExample(File folder, String file, String text, String replacement) throws IOException {
		Path from = new File(EXAMPLE).toPath();
		try (Stream<Path> paths = Files.walk(from)) {
			for (Path path : (Iterable<Path>) paths::iterator) {
				Files.copy(path, folder.toPath().resolve(from.relativize(path).toString()),
						StandardCopyOption.REPLACE_EXISTING);
			}
		}
		Path edited = folder.toPath().resolve(file);
		Files.writeString(edited, Files.readString(edited).replace(text, replacement));
		return folder.getPath();
	}

	static Intent intent(String path, String hash, String issueId) {
		return ZaveReaderApplicationUtils.getReaderIntent(RuntimeEnvironment.getApplication(), path, hash, issueId);
	}

	private static final List<ActivityController<?>> STARTED = new ArrayList<ActivityController<?>>();

	static ActivityController<ReaderPrivateActivity> start(Intent intent) {
		ActivityController<ReaderPrivateActivity> controller = Robolectric.buildActivity(ReaderPrivateActivity.class,
				intent);
		STARTED.add(controller);
		return controller.setup();
	}

	/** Destroys the readers started, as their end would: the next reader gets fresh singletons. */
	static void destroyAll() {
		for (ActivityController<?> controller : STARTED) {
			controller.destroy();
		}
		STARTED.clear();
	}

	/**
	 * Starts the reader and waits until its first page is loaded.
	 */
	static ActivityController<ReaderPrivateActivity> open(Intent intent) throws InterruptedException {
		ActivityController<ReaderPrivateActivity> controller = start(intent);
		ReaderPrivateActivity activity = controller.get();
		waitFor(() -> activity.getReaderBarManager() != null);
		ReaderView readerView = readerView(activity);
		waitFor(() -> readerView.getCurrentLayoutContainer() != null);
		settle();
		return controller;
	}

	/** Lets the page loading and its fade end. */
	static void settle() throws InterruptedException {
		for (int i = 0; i < 20; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	static ReaderView readerView(ReaderActivity activity) {
		return find(activity.getWindow().getDecorView(), ReaderView.class);
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		ShadowLooper.idleMainLooper();
		assertTrue(condition.getAsBoolean());
	}

	static void waitForPage(ReaderActivity activity, int article, int page) throws InterruptedException {
		ReaderView readerView = readerView(activity);
		waitFor(() -> readerView.getCurrentArticleIndex() == article && readerView.getCurrentPageIndex() == page);
	}

	@SuppressWarnings("unchecked")
	static <T extends View> T find(View root, Class<T> type) {
		if (type.isInstance(root)) {
			return (T) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static TextView findText(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView found = findText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Taps the item of the view tree with that text.
	 */
	static void tap(View root, String text) {
		TextView view = findText(root, text);
		assertNotNull(text, view);
		view.performClick();
		ShadowLooper.idleMainLooper();
	}
}
