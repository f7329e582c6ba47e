/*
 * Starts a local HTTP server that serves a valid zip, a body that is not a zip, a 404 and a slow
 * body, then chains a DownloadUrlTask to an UnzipTask and posts the head through
 * TasksManagerProxy. Listeners on both tasks record each event with its sender and note whether it
 * arrived off the main looper. The tests check a full run, readable failure messages from either
 * task, and that a live chain can be found and cancelled while the notification follows the queue.
 * The _release latch pauses the slow response until a test or tearDown releases it.
 */
package com.ralvavan.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.ralvavan.events.EventArgs;
import com.ralvavan.events.GenericEvent;
import com.ralvavan.events.SimpleEvent;
import com.ralvavan.utils.web.DownloadUrlTask;
import com.ralvavan.zip.UnzipTask;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class TasksManagerProxyTest {

	/**
	 * Shared by the slow handler and the tests; tearDown also counts it down so no handler thread
	 * stays blocked.
	 */
	private final CountDownLatch _release = new CountDownLatch(1);
	private final List<String> _events = new ArrayList<String>();
	private final List<Object> _senders = new ArrayList<Object>();
	/**
	 * Sticky by |=, so a single event off the main looper makes the first test fail.
	 */
	private boolean _offMain;
	private HttpServer _server;
	private Context _ctx;
	private File _dir;
	private TasksManagerProxy _proxy;
	private Task<?, ?, ?> _found;

	// Listeners are held weakly by the tasks: keep them in fields.
	private final GenericEvent<GlobalProgress> _globalProgress = new GenericEvent<GlobalProgress>() {
		@Override
		public void performed(Object sender, EventArgs<GlobalProgress> e) {
			GlobalProgress g = e.getValue1();
			// Recorded as "progress i/n p": the index of the running task, the number of chained
			// tasks, and that task's progress. For example "progress 0/2 10" is the download with
			// a tenth of the slow body received.
			record("progress " + g.getGlobalProgress() + "/" + g.size() + " " + ((SimpleProgress) g.getProgress()).getProgress(), sender);
		}
	};
	private final SimpleEvent _globalComplete = sender -> record("taskComplete", sender);
	private final SimpleEvent _allComplete = sender -> record("allComplete", sender);
	private final SimpleEvent _cancel = sender -> record("cancel", sender);
	private final GenericEvent<String> _unzipComplete = (sender, e) -> record("unzipped " + e.getValue1(), sender);
	private final GenericEvent<Exception> _exception = (sender, e) -> record("exception " + e.getValue1().getMessage(), sender);

	private void record(String event, Object sender) {
		_offMain |= Looper.myLooper() != Looper.getMainLooper();
		_events.add(event);
		_senders.add(sender);
	}

	@Before
	public void setUp() throws Exception {
		_ctx = RuntimeEnvironment.getApplication();
		_dir = new File(_ctx.getCacheDir(), "dl");
		// The archive holds a nested doc/page.xml and a top-level a.txt, so unzipping must create
		// subfolders.
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream zos = new ZipOutputStream(zip)) {
			zos.putNextEntry(new ZipEntry("doc/page.xml"));
			zos.write("<page/>".getBytes());
			zos.putNextEntry(new ZipEntry("a.txt"));
			zos.write("a".getBytes());
		}
		// Port 0 lets the system choose a free port, which url() reads back.
		_server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// A thread pool keeps a blocked slow response from holding up other requests.
		_server.setExecutor(Executors.newCachedThreadPool());
		_server.createContext("/zip", ex -> send(ex, 200, zip.toByteArray(), false));
		_server.createContext("/bad", ex -> send(ex, 200, "not a zip".getBytes(), false));
		_server.createContext("/missing", ex -> send(ex, 404, "none".getBytes(), false));
		_server.createContext("/slow", ex -> send(ex, 200, new byte[100000], true));
		_server.start();
		_proxy = TasksManagerProxy.getInstance(_ctx);
		// The third test expects one notification while a chain runs and none after it ends.
		_proxy.setNotifView(new TasksManagerNotifView(_ctx, android.R.drawable.stat_sys_download, "ticker", "Downloading", new Intent()));
	}

	/** Sends the body; a slow one stops after its first tenth until the test releases it. */
	private void send(HttpExchange ex, int code, byte[] body, boolean slow) {
		try (OutputStream out = ex.getResponseBody()) {
			// The full length is announced, so while the slow handler waits the client holds an
			// incomplete body; 100000 bytes split into a first write of 10000 and a second of
			// 90000.
			ex.sendResponseHeaders(code, body.length);
			out.write(body, 0, slow ? body.length / 10 : body.length);
			if (slow) {
				out.flush();
				_release.await();
				out.write(body, body.length / 10, body.length - body.length / 10);
			}
		} catch (Exception e) {
			// client gone
		}
	}

	@After
	public void tearDown() {
		_release.countDown();
		_server.stop(0);
	}

	private String url(String path) {
		return "http://127.0.0.1:" + _server.getAddress().getPort() + path;
	}

	private DownloadUrlTask chain(String path) throws Exception {
		DownloadUrlTask download = new DownloadUrlTask(_ctx, url(path), new File(_dir, "data.zave").getPath());
		// The unzip reads the very file the download writes.
		UnzipTask unzip = new UnzipTask(_ctx, new File(_dir, "data.zave").getPath(), new File(_dir, "data").getPath(), true);
		// Global, all-complete, cancel and exception listeners go on the head only, yet events
		// from the unzip also reach them through the link.
		download.linkedTo(unzip);
		download.addWeakGlobalProgressListener(_globalProgress);
		download.addWeakGlobalCompleteListener(_globalComplete);
		download.addWeakAllTasksCompleteListener(_allComplete);
		download.addWeakCancelListener(_cancel);
		download.addWeakExceptionListener(_exception);
		unzip.addWeakCompleteListener(_unzipComplete);
		return download;
	}

	private void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		assertTrue(condition.getAsBoolean());
	}

	/**
	 * Reads _found right after the call, so the result depends on the callback having run before
	 * find returns.
	 */
	private Task<?, ?, ?> find(Task<?, ?, ?> t) {
		_found = null;
		_proxy.find(t.getId(), res -> _found = res);
		return _found;
	}

	@Test
	public void chainDownloadsThenUnzipsReportingOnTheMainLooper() throws Exception {
		DownloadUrlTask download = chain("/zip");
		Task<?, ?, ?> unzip = download.getLinkedTask();
		_proxy.postSerial(download);
		waitFor(() -> _events.contains("allComplete"));

		assertEquals("<page/>", new String(Files.readAllBytes(new File(_dir, "data/doc/page.xml").toPath())));
		assertFalse(new File(_dir, "data.zave").exists());
		// The download reaches 100 as task 0 of 2, and the last "1/2 100" must come from the
		// unzip.
		assertTrue(_events.contains("progress 0/2 100"));
		assertSame(unzip, _senders.get(_events.lastIndexOf("progress 1/2 100")));
		// The first taskComplete is sent by the download and the last by the unzip.
		assertEquals(List.of(download, unzip), List.of(_senders.get(_events.indexOf("taskComplete")), _senders.get(_events.lastIndexOf("taskComplete"))));
		assertTrue(_events.contains("unzipped " + new File(_dir, "data").getPath()));
		assertEquals("allComplete", _events.get(_events.size() - 1));
		assertFalse(_offMain);
		// Finished tasks are no longer found by id.
		assertNull(find(download));
		assertNull(find(unzip));
	}

	@Test
	public void failuresOfTheChainReachTheHeadWithReadableMessages() throws Exception {
		// Both chains run serially: the 404 fails in the download and the bad body fails in the
		// unzip.
		_proxy.postSerial(chain("/missing"));
		_proxy.postSerial(chain("/bad"));
		waitFor(() -> _events.stream().filter(e -> e.startsWith("exception")).count() == 2);

		// The server error message includes the HTTP status, 404.
		assertTrue(_events.contains("exception " + _ctx.getString(com.uclahealthcareers.uclahealth.R.string.utils_download_error_server, 404)));
		int bad = _events.indexOf("exception " + _ctx.getString(com.uclahealthcareers.uclahealth.R.string.utils_unzip_error_bad));
		assertTrue(_senders.get(bad) instanceof UnzipTask);
		assertFalse(_events.contains("allComplete"));
		// Neither chain completes, and no output folder is left behind.
		assertFalse(new File(_dir, "data").exists());
	}

	@Test
	public void liveTaskIsFoundUntilCancelledAndTheNotificationFollowsTheQueue() throws Exception {
		DownloadUrlTask download = chain("/slow");
		Task<?, ?, ?> unzip = download.getLinkedTask();
		_proxy.postSerial(download);
		// Waits for the first tenth of the slow body, which means the download is in progress.
		waitFor(() -> _events.contains("progress 0/2 10"));
		NotificationManager nm = (NotificationManager) _ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).size());
		assertSame(download, find(download));
		assertSame(unzip, find(unzip));

		// Cancelling the head succeeds once and removes both linked tasks from find; a second
		// cancel returns false.
		assertTrue(download.cancel(false));
		assertNull(find(download));
		assertNull(find(unzip));
		waitFor(() -> _events.contains("cancel"));
		assertFalse(download.cancel(false));

		// Releasing the server lets the stalled connection end; the notification must then go
		// away, and neither the partial nor the full download file remains.
		_release.countDown();
		waitFor(() -> shadowOf(nm).size() == 0);
		assertFalse(new File(_dir, "data.zave.part").exists());
		assertFalse(new File(_dir, "data.zave").exists());
		assertFalse(_events.contains("taskComplete"));
	}
}
