package com.ralvavan.utils.cache;

import android.graphics.Bitmap;

/**
 * Told when a cached bitmap is evicted, removed or replaced; may be called from any thread.
 */
public interface OnEntryRemovedListener {

	void onEntryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue);
}
