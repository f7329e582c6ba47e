package com.ralvavan.dp.template.zavereader;

import static com.ralvavan.dp.template.zavereader.RunSupport.dialog;
import static com.ralvavan.dp.template.zavereader.RunSupport.draw;
import static com.ralvavan.dp.template.zavereader.RunSupport.runUntil;
import static com.ralvavan.dp.template.zavereader.RunSupport.screen;
import static com.ralvavan.dp.template.zavereader.RunSupport.shown;
import static com.ralvavan.dp.template.zavereader.RunSupport.start;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;

import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.connection.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.stream.Stream;

/**
 * The app's start, not a test: runs the content server stand-in and the app in Robolectric from its launcher activity
 * (as a tap on its icon would), prints each screen's activity, texts, notifications and dialog, answers each dialog
 * with its positive button, and writes a PNG of each screen to target/launcher-run/. The device's storage and settings
 * are kept in target/launcher-run/device, so that starting again opens the issue without downloading (delete that
 * folder to start afresh). Run: mvn test -Dtest=LauncherRun
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherRun {

	private static final File OUT = new File(RunSupport.OUT, "launcher-run");

	private int _screens;
	private String _lastScreen = "";

	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Path device = new File(OUT, "device").toPath();
		Path cache = app.getExternalCacheDir().toPath();
		Path prefs = new File(app.getDataDir(), "shared_prefs").toPath();
		copy(device.resolve("cache"), cache);
		copy(device.resolve("shared_prefs"), prefs);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Robolectric's first window is slow to set up: warmed up here, the launcher's screens are seen as they come
		Robolectric.buildActivity(Activity.class).setup().destroy();
		ContentServer server = new ContentServer();
		server.sendMs = 6000;
		try {
			app.getSharedPreferences("ConnectionHelper", Context.MODE_PRIVATE).edit()
					.putString(ConnectionHelper.KEY_SERVER_URL, server.url()).commit();
			ActivityController<? extends Activity> launcher = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
			follow(launcher, 120);
			Intent reader = shadowOf(launcher.get()).getNextStartedActivity();
			if (reader != null)
				follow(start(reader), 20);
			System.out.println("Packages downloaded from the server: " + server.downloads.get());
		} finally {
			server.stop();
		}
		copy(cache, device.resolve("cache"));
		copy(prefs, device.resolve("shared_prefs"));
	}

	/** Runs the activity until it finishes or for at most the given seconds, showing each new screen */
	private void follow(ActivityController<? extends Activity> activity, int seconds) throws Exception {
		runUntil(activity, seconds, () -> {
			show(activity.get());
			return activity.get().isFinishing();
		});
	}

	private void show(Activity activity) throws IOException {
		AlertDialog dialog = dialog();
		StringBuilder screen = new StringBuilder(screen(activity, dialog));
		NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(notifications).getAllNotifications())
			screen.append("\n  notification: ").append(n.extras.getCharSequence(Notification.EXTRA_TITLE)).append(" / ")
					.append(n.extras.getCharSequence(Notification.EXTRA_TEXT));
		// A new percentage is not a new screen, a new number of views shown is
		String key = screen.toString().replaceAll("\\d+%", "%") + shown(activity.getWindow().getDecorView()).size();
		if (key.equals(_lastScreen))
			return;
		_lastScreen = key;
		File png = new File(OUT, "screen-" + ++_screens + ".png");
		System.out.println("Screen " + _screens + " (" + png + "): " + screen);
		draw(activity, dialog, png);
		if (dialog != null) {
			System.out.println("  answered: " + dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
	}

	/** Replaces the folder to with a copy of the folder from, when from exists */
	private static void copy(Path from, Path to) throws IOException {
		if (!Files.isDirectory(from))
			return;
		if (Files.exists(to))
			try (Stream<Path> old = Files.walk(to)) {
				old.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
			}
		Files.createDirectories(to.getParent());
		try (Stream<Path> files = Files.walk(from)) {
			for (Path file : (Iterable<Path>) files::iterator)
				Files.copy(file, to.resolve(from.relativize(file).toString()), StandardCopyOption.REPLACE_EXISTING);
		}
	}
}
