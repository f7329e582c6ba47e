package com.ralvavan.dp.reader.persistance;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;

/**
 * Key/value store of one document, kept in a private file named after the document path. Each write is
 * saved at once, since the reader's process may be killed right after it closes.
 */
public class Persistor {

	private static final String LOG_TAG = "Persistor";

	private static Persistor _instance;

	private Context _context;
	private File _file;
	private HashMap<String, Serializable> _entries;

	public static synchronized Persistor getInstance(Context context) {
		if (_instance == null) {
			_instance = new Persistor(context.getApplicationContext());
		}
		return _instance;
	}

	public static synchronized void releaseInstance() {
		_instance = null;
	}

	private Persistor(Context context) {
		_context = context;
	}

	/**
	 * Loads the entries saved for the given document.
	 */
	@SuppressWarnings("unchecked")
	public synchronized void initialize(String documentPath) {
		_file = new File(_context.getFilesDir(), "persistor_" + Integer.toHexString(documentPath.hashCode()));
		_entries = new HashMap<String, Serializable>();
		if (_file.exists()) {
			try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(_file))) {
				_entries = (HashMap<String, Serializable>) in.readObject();
			} catch (Exception e) {
				Log.e(LOG_TAG, "can't read " + _file, e);
			}
		}
	}

	/**
	 * @return the value saved under the key, or null (also before {@link #initialize(String)})
	 */
	public synchronized Object getEntry(String key) {
		return _entries == null ? null : _entries.get(key);
	}

	public synchronized void putEntry(String key, Serializable value) {
		if (_entries == null) {
			return;
		}
		_entries.put(key, value);
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(_file))) {
			out.writeObject(_entries);
		} catch (Exception e) {
			Log.e(LOG_TAG, "can't write " + _file, e);
		}
	}
}
