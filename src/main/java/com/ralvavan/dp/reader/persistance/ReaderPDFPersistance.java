/*
 * Stores the user's reading settings in one private SharedPreferences file, with keys split per
 * document type. restore copies saved values into a ReaderSettings and save writes all current
 * values back. Both build their keys through key, so settings round-trip only for the same
 * getDocumentType value. The class is a lazily created singleton that holds the preferences opened
 * with the first Context it was given, until releaseInstance.
 */
package com.ralvavan.dp.reader.persistance;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.ReaderSettings;

/**
 * Keeps the reading settings that the user can change (page display, snap, maximum zoom), per document type.
 */
public class ReaderPDFPersistance {

	private static ReaderPDFPersistance _instance;

	private SharedPreferences _preferences;

	public static ReaderPDFPersistance getInstance(Context context) {
		if (_instance == null) {
			_instance = new ReaderPDFPersistance(context);
		}
		return _instance;
	}

	public static void releaseInstance() {
		_instance = null;
	}

	private ReaderPDFPersistance(Context context) {
		_preferences = context.getSharedPreferences("afdpreader_settings", Context.MODE_PRIVATE);
	}

	/**
	 * The document type's string form is the prefix, so two types never share a value: type T and
	 * name "snap" give the key "T.snap".
	 */
	private static String key(ReaderSettings settings, String name) {
		return settings.getDocumentType() + "." + name;
	}

	/**
	 * Applies the saved values, leaving the others as they are.
	 */
	public void restore(ReaderSettings settings) {
		// A null default marks an absent value, so a document type with nothing saved keeps its
		// current display.
		String pageDisplay = _preferences.getString(key(settings, "pageDisplay"), null);
		if (pageDisplay != null) {
			settings.setPageDisplay(Constants.PageDisplay.valueOf(pageDisplay));
		}
		// contains is checked first because getBoolean and getFloat cannot tell a missing key from
		// their default value.
		if (_preferences.contains(key(settings, "snap"))) {
			settings.setSnapActivated(_preferences.getBoolean(key(settings, "snap"), false));
		}
		if (_preferences.contains(key(settings, "zoomMax"))) {
			settings.setZoomMax(_preferences.getFloat(key(settings, "zoomMax"), 1f));
		}
	}

	public void save(ReaderSettings settings) {
		SharedPreferences.Editor editor = _preferences.edit();
		// A null display is not written, so the display saved earlier for this type stays.
		if (settings.getPageDisplay() != null) {
			editor.putString(key(settings, "pageDisplay"), settings.getPageDisplay().name());
		}
		editor.putBoolean(key(settings, "snap"), settings.isSnapActivated());
		editor.putFloat(key(settings, "zoomMax"), settings.getZoomMax());
		// commit writes synchronously, so the values are on disk when save returns.
		editor.commit();
	}
}
