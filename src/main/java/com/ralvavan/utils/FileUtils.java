package com.ralvavan.utils;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {

	/**
	 * Read file at <pathname>
	 * 
	 * @param pathname
	 *            - file path
	 * @return File content
	 */
	public static String readFile(String pathname) throws IOException {

		// Maps the whole file read-only and decodes it with the platform default charset, so text
		// in another encoding may decode wrongly. Mapping is limited to Integer.MAX_VALUE bytes.
		// An empty file gives "".
		File file = new File(pathname);
		FileInputStream stream = new FileInputStream(file);
		try {
			FileChannel fc = stream.getChannel();
			MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
			return Charset.defaultCharset().decode(bb).toString();
		}
		finally {
			// Closing the stream also closes its channel.
			stream.close();
		}
	}

	/**
	 * Delete the content of the directory at <directoryPath>, but keep the directory itself
	 * 
	 * @param directoryPath
	 * @return true if every deletion succeeded
	 */
	public static boolean deleteDirectoryContent(String directoryPath) {
		// Returns true when the path is missing or not a directory. A failed deletion does not
		// stop the loop; it only makes the result false.
		boolean result = true;

		File file = new File(directoryPath);

		if (file.isDirectory()) {
			File[] files = file.listFiles();
			if (files != null) {
				for (File item : files) {
					// A directory must be emptied first, since File.delete() fails on a non-empty
					// directory.
					if (item.isDirectory())
						result &= deleteDirectoryContent(item.getAbsolutePath());
					result &= item.delete();
				}
			}
		}

		return result;
	}

	/**
	 * Delete the directory at <directoryPath> and all its content
	 * 
	 * @param directoryPath
	 * @return true if every deletion succeeded
	 */
	public static boolean deleteDirectory(String directoryPath) {
		boolean result = deleteDirectoryContent(directoryPath);

		// The directory itself is removed only when all its contents were. A missing path gives
		// true.
		if (result) {
			File parentDirectory = new File(directoryPath);

			if (parentDirectory.exists())
				result = parentDirectory.delete();
		}

		return result;
	}

	public static List<File> listFiles(File rootDirectory, final FileFilter filter, final boolean recursive) {
		List<File> results = new ArrayList<File>();

		listFiles(rootDirectory, filter, new DirFilter(), recursive, results);

		return results;
	}

	public static List<File> listFiles(File rootDirectory, final FileFilter filter, final FileFilter dirFilter, final boolean recursive) {
		List<File> results = new ArrayList<File>();

		listFiles(rootDirectory, filter, dirFilter, recursive, results);

		return results;
	}

	/**
	 * Files passing filter are added before descending. Directories are entered only through
	 * dirFilter, and only when readable; an unreadable root gives nothing. Directories matching
	 * filter are never added. A null results list makes this a no-op.
	 */
	private static void listFiles(File rootDirectory, final FileFilter filter, final FileFilter dirFilter, final boolean recursive, List<File> results) {

		if (!rootDirectory.exists() || !rootDirectory.isDirectory() || !rootDirectory.canRead() || results == null)
			return;

		File[] items = rootDirectory.listFiles(filter);

		for (File item : items)
			if (item.isFile())
				results.add(item);

		if (recursive) {
			for (File dir : rootDirectory.listFiles(dirFilter))
				if (dir.canRead())
					listFiles(dir, filter, dirFilter, recursive, results);
		}
	}

	public static class DirFilter implements FileFilter {
		@Override
		public boolean accept(File pathname) {
			return pathname.isDirectory();
		}
	}

	/**
	 * Return the extension of a file
	 * 
	 * @param file
	 *            - The file to treat
	 * @return The extension of the file (with the dot), "" if there is none
	 */
	public static String getExtension(File file) {
		// Uses the last dot of the name only, so "archive.tar.gz" gives ".gz", ".hidden" gives
		// ".hidden" and "name." gives ".".
		String fileExtension = "";
		String fileName = file.getName();
		int index = fileName.lastIndexOf(".");

		if (index > -1) {
			fileExtension = fileName.substring(index);
		}
		return fileExtension;
	}

	/**
	 * Converts a number of bytes into a readable format (KB, MB...)
	 * 
	 * @param bytes
	 *            - The number of bytes
	 * @return String representing data size
	 */
	public static String byteCountToDisplaySize(long bytes) {
		final int unit = 1024;

		String returnedString;
		// Any value below 1024, negatives included, prints as plain bytes.
		if (bytes < unit) {
			returnedString = bytes + " B";
		}
		else {
			// exp is the floor of log base 1024: 1536 gives exp 1 and "1.5 kB", and 1048576 gives
			// exp 2 and "1.0 MB". Long.MAX_VALUE reaches exp 6, the last prefix. The format uses
			// the default locale, so the decimal separator can be a comma.
			int exp = (int) (Math.log(bytes) / Math.log(unit));
			String pre = ("kMGTPE").charAt(exp - 1) + "";
			returnedString = String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
		}

		return returnedString;

	}
}
