/*
 * Downloads a URL in the background to a destination path. The response must be HTTP 200, and a
 * known Content-Length must fit in the usable space of the target directory. The body is streamed
 * in 16 KB chunks into a ".part" file, and progress is published each time the whole percentage
 * changes. The part file is renamed to the destination only if it reached the announced length.
 * Each failure is raised as an IOException carrying a localised message for its cause: connection,
 * server code, space or lost connection.
 */
package com.ralvavan.utils.web;

import android.content.Context;

import com.ralvavan.tasks.SimpleProgress;
import com.ralvavan.tasks.Task;
import com.uclahealthcareers.uclahealth.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Downloads a URL (HTTP GET) to a file, through a ".part" file renamed at the end. Progress is the
 * percentage of the Content-Length; the result is the destination path, null when cancelled.
 */
public class DownloadUrlTask extends Task<String, SimpleProgress, String> {

	private final Context _context;
	private final URL _url;
	private final String _destPath;

	public DownloadUrlTask(Context ctx, String url, String destPath) throws MalformedURLException {
		// The application context is kept so the task does not hold on to an activity.
		_context = ctx.getApplicationContext();
		_url = new URL(url);
		_destPath = destPath;
	}

	@Override
	protected String doInBackground() throws Exception {
		File dest = new File(_destPath);
		// Writing to a side file means the destination path only ever appears once the download is
		// complete.
		File part = new File(_destPath + ".part");
		File dir = dest.getAbsoluteFile().getParentFile();
		dir.mkdirs();
		HttpURLConnection c = (HttpURLConnection) _url.openConnection();
		int code;
		try {
			c.setConnectTimeout(15000);
			c.setReadTimeout(30000);
			// The response code triggers the request, so an I/O failure up to here is reported as
			// a connection error.
			code = c.getResponseCode();
		} catch (IOException e) {
			throw new IOException(_context.getString(R.string.utils_download_error_connection), e);
		}
		try {
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException(_context.getString(R.string.utils_download_error_server, code));
			}
			long length = c.getContentLength();
			// The length is -1 when the server sends none; the space check then always passes.
			if (length > dir.getUsableSpace()) {
				throw new IOException(_context.getString(R.string.utils_download_error_space));
			}
			publishProgress(new SimpleProgress(0));
			InputStream in = c.getInputStream();
			OutputStream out = new FileOutputStream(part);
			try {
				byte[] buf = new byte[16384];
				long done = 0;
				int percent = 0, n;
				while ((n = read(in, buf)) > 0) {
					if (isCancelled()) {
						return null;
					}
					try {
						out.write(buf, 0, n);
					} catch (IOException e) {
						throw new IOException(_context.getString(R.string.utils_download_error_space), e);
					}
					done += n;
					// Publishes only when the whole percentage changes; e.g. 16384 of 200000 bytes
					// gives 8, and further chunks publish again only once 9% is reached.
					if (length > 0 && done * 100 / length != percent) {
						percent = (int) (done * 100 / length);
						publishProgress(new SimpleProgress(percent));
					}
				}
			} finally {
				out.close();
			}
			// Since && binds tighter than ||, this fails when a known length was not reached, or
			// when the rename fails.
			if (length > 0 && part.length() < length || !part.renameTo(dest)) {
				throw new IOException(_context.getString(R.string.utils_download_error_lost));
			}
			publishProgress(new SimpleProgress(100));
			return _destPath;
		} finally {
			c.disconnect();
			// Runs on every exit. After a successful rename the part path no longer exists, so
			// only partial files from failures or cancellation are removed.
			part.delete();
		}
	}

	/** Reads from the connection; a failure there means the connection was lost. */
	private int read(InputStream in, byte[] buf) throws IOException {
		try {
			return in.read(buf);
		} catch (IOException e) {
			throw new IOException(_context.getString(R.string.utils_download_error_lost), e);
		}
	}
}
