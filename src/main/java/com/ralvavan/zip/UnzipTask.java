/*
 * Runs a background Task that extracts every entry of a zip file under a destination folder and
 * reports percent progress as entries complete. Each directory and file it creates is recorded in
 * order. If an error happens or the task is cancelled, those recorded paths are deleted in
 * reverse. The source archive is deleted only after a complete extraction that was not cancelled.
 * It returns the folder on success and null otherwise, and wraps failures in IOExceptions whose
 * messages come from string resources.
 */
package com.ralvavan.zip;

import android.content.Context;

import com.ralvavan.tasks.SimpleProgress;
import com.ralvavan.tasks.Task;
import com.uclahealthcareers.uclahealth.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * Extracts a zip archive into a folder. Progress is the percentage of entries; the result is the
 * folder. On failure or cancel the files extracted so far are deleted.
 */
public class UnzipTask extends Task<String, SimpleProgress, String> {

	private final Context _context;
	private final String _zipPath;
	private final String _destDir;
	private final boolean _deleteZip;

	/**
	 * @param deleteZip
	 *            delete the archive after a successful extraction
	 */
	public UnzipTask(Context ctx, String zipPath, String destDir, boolean deleteZip) {
		// Keeps the application context rather than the one given, so a long extraction holds no
		// reference to the caller's context; it is used only to read error strings.
		_context = ctx.getApplicationContext();
		_zipPath = zipPath;
		_destDir = destDir;
		_deleteZip = deleteZip;
	}

	@Override
	protected String doInBackground() throws Exception {
		File zip = new File(_zipPath);
		if (!zip.isFile()) {
			throw new IOException(_context.getString(R.string.utils_unzip_error_not_found));
		}
		ZipFile zf;
		try {
			// Opening a file that is not a valid zip raises ZipException, which is reported with
			// the same message as a corrupt entry found later.
			zf = new ZipFile(zip);
		} catch (ZipException e) {
			throw new IOException(_context.getString(R.string.utils_unzip_error_bad), e);
		}
		// Directories come before their contents and parents before children in this list, so
		// deleting it from the end empties each directory before deleting it.
		List<File> created = new ArrayList<File>();
		boolean ok = false;
		try {
			publishProgress(new SimpleProgress(0));
			int count = zf.size(), i = 0, percent = 0;
			byte[] buf = new byte[16384];
			// Cancellation is checked between entries only: an entry already being copied is
			// always written out in full.
			for (Enumeration<? extends ZipEntry> en = zf.entries(); en.hasMoreElements() && !isCancelled();) {
				ZipEntry entry = en.nextElement();
				File out = new File(_destDir, entry.getName());
				mkdirs(entry.isDirectory() ? out : out.getParentFile(), created);
				if (!entry.isDirectory()) {
					// The file is recorded before its stream opens, so a partly written file is
					// also deleted on failure.
					created.add(out);
					InputStream in = zf.getInputStream(entry);
					OutputStream os = new FileOutputStream(out);
					try {
						int n;
						while ((n = in.read(buf)) > 0) {
							os.write(buf, 0, n);
						}
					} finally {
						os.close();
						in.close();
					}
				}
				// A percentage is published only when it changes. With 3 entries the values are
				// 33, 66 and 100; with 300 entries nothing new is published until the third entry,
				// which gives 1.
				if (++i * 100 / count != percent) {
					percent = i * 100 / count;
					publishProgress(new SimpleProgress(percent));
				}
			}
			// A cancel that arrives after the last entry still counts as a failure, so the files
			// extracted so far are deleted.
			ok = !isCancelled();
		} catch (ZipException e) {
			throw new IOException(_context.getString(R.string.utils_unzip_error_bad), e);
		} catch (IOException e) {
			throw new IOException(_context.getString(R.string.utils_unzip_error_io), e);
		} finally {
			zf.close();
			// The loop's ok condition makes this a no-op on success.
			for (int j = created.size() - 1; j >= 0 && !ok; j--) {
				created.get(j).delete();
			}
		}
		if (_deleteZip && ok) {
			zip.delete();
		}
		return ok ? _destDir : null;
	}

	/** Creates dir and its missing parents, noting each one created. */
	private static void mkdirs(File dir, List<File> created) {
		// Recursion creates the missing ancestors first, and only directories this call actually
		// makes are recorded, so folders that already existed are never deleted.
		if (dir != null && !dir.exists()) {
			mkdirs(dir.getParentFile(), created);
			if (dir.mkdir()) {
				created.add(dir);
			}
		}
	}
}
