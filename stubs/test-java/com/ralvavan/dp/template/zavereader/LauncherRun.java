package com.ralvavan.dp.template.zavereader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.connection.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;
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

	private static final File OUT = new File("target/launcher-run");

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
			Activity launcher = follow(start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())), 120);
			Intent reader = shadowOf(launcher).getNextStartedActivity();
			if (reader != null)
				follow(start(reader), 20);
			System.out.println("Packages downloaded from the server: " + server.downloads.get());
		} finally {
			server.stop();
		}
		copy(cache, device.resolve("cache"));
		copy(prefs, device.resolve("shared_prefs"));
	}

	@SuppressWarnings("unchecked")
	private static Activity start(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		// Shown on a device, the activity's window gets the focus
		return Robolectric.buildActivity(type, intent).setup().windowFocusChanged(true).get();
	}

	/** Runs the activity until it finishes or for at most the given seconds, showing each new screen */
	private Activity follow(Activity activity, int seconds) throws Exception {
		for (long end = System.currentTimeMillis() + seconds * 1000L; !activity.isFinishing() && System.currentTimeMillis() < end;) {
			show(activity);
			// The main looper's clock goes with real time, so that delayed work and animations run
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
		return activity;
	}

	private void show(Activity activity) throws IOException {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && !dialog.isShowing())
			dialog = null;
		List<String> texts = new ArrayList<>();
		texts(activity.getWindow().getDecorView(), texts);
		StringBuilder screen = new StringBuilder(activity.getClass().getSimpleName() + " " + texts);
		NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(notifications).getAllNotifications())
			screen.append("\n  notification: ").append(n.extras.getCharSequence(Notification.EXTRA_TITLE)).append(" / ")
					.append(n.extras.getCharSequence(Notification.EXTRA_TEXT));
		if (dialog != null)
			screen.append("\n  dialog: ").append(shadowOf(dialog).getTitle()).append(" / ").append(shadowOf(dialog).getMessage());
		// A new percentage is not a new screen, a new number of views shown is
		String key = screen.toString().replaceAll("\\d+%", "%") + views(activity.getWindow().getDecorView());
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

	private static void texts(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts(((ViewGroup) view).getChildAt(i), texts);
	}

	private static int views(View view) {
		int count = view.getVisibility() == View.VISIBLE ? 1 : 0;
		if (count > 0 && view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				count += views(((ViewGroup) view).getChildAt(i));
		return count;
	}

	private static void draw(Activity activity, AlertDialog dialog, File png) throws IOException {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		root.draw(canvas);
		if (dialog != null) {
			View window = dialog.getWindow().getDecorView();
			canvas.drawColor(0x99000000);
			canvas.translate((bitmap.getWidth() - window.getWidth()) / 2f, (bitmap.getHeight() - window.getHeight()) / 2f);
			window.draw(canvas);
		}
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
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
