package com.ralvavan.dp.template.zavereader;

import static com.ralvavan.dp.template.zavereader.RunSupport.dialog;
import static com.ralvavan.dp.template.zavereader.RunSupport.draw;
import static com.ralvavan.dp.template.zavereader.RunSupport.runUntil;
import static com.ralvavan.dp.template.zavereader.RunSupport.screen;
import static com.ralvavan.dp.template.zavereader.RunSupport.shown;
import static com.ralvavan.dp.template.zavereader.RunSupport.start;

import android.app.Activity;

import com.ralvavan.dp.connection.ContentServer;
import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.engine.ReaderView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * The reader's start, not a test: opens a document in the reader as the launcher does (the intent of
 * ZaveReaderApplicationUtils.getReaderIntent with the example issue's id and key), runs it until its first page shows
 * or a dialog opens, prints the activity, its texts, the page label and the dialog, and writes
 * target/reader-run.png. Run: mvn test -Dtest=ReaderRun [-Ddoc=PATH] (default: example/issue)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderRun {

	@Test
	public void run() throws Exception {
		String doc = new File(System.getProperty("doc", "example/issue")).getAbsolutePath();
		ActivityController<? extends Activity> reader = start(ZaveReaderApplicationUtils.getReaderIntent(
				RuntimeEnvironment.getApplication(), doc, ContentServer.KEY, "1"));
		Callable<Boolean> page = () -> shown(reader.get().getWindow().getDecorView()).stream()
				.anyMatch(v -> v instanceof ReaderView && ((ReaderView) v).getCurrentLayoutContainer() != null);
		runUntil(reader, 60, () -> reader.get().isFinishing() || dialog() != null || page.call());
		// Lets the page's fade and its elements' loading end
		runUntil(reader, page.call() ? 2 : 0, () -> false);
		File png = new File(RunSupport.OUT, "reader-run.png");
		System.out.println("Reader (" + png + ", " + doc + "): " + screen(reader.get(), dialog())
				+ (page.call() ? "\n  page: " + ((ReaderActivity) reader.get()).getPageLabelDisplay() : ""));
		draw(reader.get(), dialog(), png);
	}
}
