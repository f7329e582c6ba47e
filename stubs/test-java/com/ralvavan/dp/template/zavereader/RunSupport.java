package com.ralvavan.dp.template.zavereader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * What the app's starts (LauncherRun, ReaderRun) share: starting an activity and running it as a device would, and
 * telling and drawing what it shows.
 */
class RunSupport {

	/** Where the PNGs go: target/, or the build folder given with -DbuildDir */
	static final File OUT = new File(System.getProperty("buildDir", "target"));

	@SuppressWarnings("unchecked")
	static ActivityController<? extends Activity> start(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		// Shown on a device, the activity's window gets the focus
		return Robolectric.buildActivity(type, intent).setup().windowFocusChanged(true);
	}

	/** Runs the main looper for at most the given seconds or until done, turning the device as the activity asks */
	static void runUntil(ActivityController<? extends Activity> controller, int seconds, Callable<Boolean> done) throws Exception {
		for (long end = System.currentTimeMillis() + seconds * 1000L; !done.call() && System.currentTimeMillis() < end;) {
			int asked = controller.get().getRequestedOrientation();
			boolean land = controller.get().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
			if (land ? ActivityInfo.isFixedOrientationPortrait(asked) : ActivityInfo.isFixedOrientationLandscape(asked)) {
				RuntimeEnvironment.setQualifiers(land ? "+port" : "+land");
				controller.configurationChange(new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration()));
			}
			// Drawn at each frame as on a screen (Robolectric draws no window): views load what they draw, e.g. PDF tiles
			frame(controller.get(), null);
			// The main looper's clock goes with real time, so that delayed work and animations run
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
	}

	/** The alert dialog shown, or null */
	static AlertDialog dialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	/** The view and its descendants that are shown */
	static List<View> shown(View view) {
		List<View> views = new ArrayList<>();
		if (view.getVisibility() == View.VISIBLE) {
			views.add(view);
			if (view instanceof ViewGroup)
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
					views.addAll(shown(((ViewGroup) view).getChildAt(i)));
		}
		return views;
	}

	/** The activity's name, its visible texts and the dialog's title and message */
	static String screen(Activity activity, AlertDialog dialog) {
		List<String> texts = new ArrayList<>();
		for (View view : shown(activity.getWindow().getDecorView()))
			if (view instanceof TextView && ((TextView) view).getText().length() > 0)
				texts.add(((TextView) view).getText().toString());
		return activity.getClass().getSimpleName() + " " + texts + (dialog == null ? ""
				: "\n  dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
	}

	/** The activity's window as the screen shows it, with the dialog over it */
	static Bitmap frame(Activity activity, AlertDialog dialog) {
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
		return bitmap;
	}

	/** Writes the frame to a PNG */
	static void draw(Activity activity, AlertDialog dialog, File png) throws IOException {
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			frame(activity, dialog).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
