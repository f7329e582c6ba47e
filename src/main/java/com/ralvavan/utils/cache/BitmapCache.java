/*
 * Keeps one shared cache of bitmaps: a memory LruCache measured in bytes, plus an optional
 * directory of PNG files. The disk cache is off until its directory and size limit are set.
 * Callers can register a listener per key when getting or putting. The LruCache's entryRemoved
 * override then calls those listeners whenever that key's bitmap is evicted, removed or replaced.
 * Disk files are named by the MD5 of the key. Each write trims the directory, deleting the oldest
 * files by modification time until it is under the byte limit.
 */
package com.ralvavan.utils.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import com.ralvavan.utils.BitmapUtils;
import com.ralvavan.utils.crypto.MD5;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Process-wide bitmap cache: a memory LRU sized in bytes, plus an optional disk cache. Listeners
 * registered for a key (held weakly) are told when its entry leaves the memory cache.
 */
public class BitmapCache {

	private static BitmapCache sInstance;

	private final HashMap<String, Set<OnEntryRemovedListener>> _listeners = new HashMap<String, Set<OnEntryRemovedListener>>();
	private final LruCache<String, Bitmap> _memory;
	private File _diskDir;
	private int _diskMaxBytes;

	private BitmapCache() {
		// The budget is an eighth of the maximum heap in bytes; e.g. a 256 MB heap allows 32 MB of
		// bitmaps.
		_memory = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {

			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Sizes are counted in bytes, so the limit above is a byte budget rather than an
				// entry count.
				return BitmapUtils.getByteCount(value);
			}

			@Override
			protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
				// A null new value means the entry is gone for good, so its listener set is taken
				// out of the map. A replacement keeps the set, so listeners go on hearing about
				// later changes to the key.
				Set<OnEntryRemovedListener> set = newValue == null ? _listeners.remove(key) : _listeners.get(key);
				if (set != null) {
					for (OnEntryRemovedListener l : set.toArray(new OnEntryRemovedListener[0])) {
						l.onEntryRemoved(evicted, key, oldValue, newValue);
					}
				}
			}
		};
	}

	public static synchronized BitmapCache getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new BitmapCache();
		}
		return sInstance;
	}

	/** Enables the disk cache in dirPath/name, limited to maxBytes. */
	public synchronized void initDiskCache(String dirPath, String name, int maxBytes) {
		_diskDir = new File(dirPath, name);
		_diskDir.mkdirs();
		_diskMaxBytes = maxBytes;
	}

	/**
	 * The listener is registered even on a miss, so it hears about any later removal or
	 * replacement of this key.
	 */
	public synchronized Bitmap get(String key, OnEntryRemovedListener l) {
		addListener(key, l);
		return _memory.get(key);
	}

	public synchronized Bitmap get(String key) {
		return _memory.get(key);
	}

	/** A null bitmap is ignored. */
	public synchronized void put(String key, Bitmap b, OnEntryRemovedListener l) {
		if (b != null) {
			_memory.put(key, b);
			addListener(key, l);
		}
	}

	public synchronized void remove(String key) {
		_memory.remove(key);
	}

	public synchronized void clear() {
		_memory.evictAll();
	}

	/** True above 80% of the memory limit. */
	public synchronized boolean isNearLimit() {
		// E.g. with a 32 MB limit this is true once the cached bitmaps take more than 25.6 MB.
		return _memory.size() > _memory.maxSize() * 0.8;
	}

	public synchronized Bitmap getDiskCache(String key) {
		File f = diskFile(key);
		return f != null && f.exists() ? BitmapFactory.decodeFile(f.getPath()) : null;
	}

	public synchronized boolean containsKeyDisk(String key) {
		File f = diskFile(key);
		return f != null && f.exists();
	}

	/** Writes b to the disk cache, then deletes the oldest files above the limit. */
	public synchronized void putDisk(String key, Bitmap b) {
		File f = diskFile(key);
		if (f == null || b == null) {
			return;
		}
		try {
			OutputStream out = new FileOutputStream(f);
			try {
				b.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			f.delete();
			return;
		}
		// The total includes the file just written, which is the newest and so the last one
		// deleted. It is deleted only when it alone exceeds the limit.
		File[] files = _diskDir.listFiles();
		long total = 0;
		for (File file : files) {
			total += file.length();
		}
		Arrays.sort(files, new Comparator<File>() {

			@Override
			public int compare(File a, File b) {
				return Long.compare(a.lastModified(), b.lastModified());
			}
		});
		// Deletes oldest first, subtracting each size until the total is within the limit.
		for (int i = 0; i < files.length && total > _diskMaxBytes; i++) {
			total -= files[i].length();
			files[i].delete();
		}
	}

	private File diskFile(String key) {
		// Any key maps to a fixed-length hex file name. Null means the disk cache was never
		// initialised, so the disk methods return null or false, or do nothing.
		return _diskDir == null ? null : new File(_diskDir, MD5.getHashString(key));
	}

	private void addListener(String key, OnEntryRemovedListener l) {
		if (l != null) {
			Set<OnEntryRemovedListener> set = _listeners.get(key);
			if (set == null) {
				// Listeners are held weakly, so registering one does not keep it alive; collected
				// listeners drop out of the set.
				set = Collections.newSetFromMap(new WeakHashMap<OnEntryRemovedListener, Boolean>());
				_listeners.put(key, set);
			}
			set.add(l);
		}
	}
}
