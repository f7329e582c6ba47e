package com.ralvavan.dp.template.zavereader;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the hash (key) of the issue version on the device
 */
public class ZaveReaderPreferences {

	private static final String KEY_HASH = "hash";

	private SharedPreferences _preferences;

	public ZaveReaderPreferences(Context context) {
		_preferences = context.getSharedPreferences("ZaveReaderPreferences", Context.MODE_PRIVATE);
	}

	/** The stored hash, "" when none */
	public String getHash() {
		return _preferences.getString(KEY_HASH, "");
	}

	public void commitHash(String hash) {
		_preferences.edit().putString(KEY_HASH, hash).commit();
	}
}
