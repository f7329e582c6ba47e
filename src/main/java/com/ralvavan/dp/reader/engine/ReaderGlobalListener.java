/*
 * Holds five lists of listeners for app-wide reader events and passes each event to every listener
 * of its list. The adders skip a listener already present, so one instance is called once per
 * event, and performOnReleased empties every list at once. The media and sub-layout lists have no
 * perform method here; their getters return the live lists themselves.
 */
package com.ralvavan.dp.reader.engine;

import android.content.res.Configuration;

import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementMedia;
import com.ralvavan.dp.reader.layoutelements.sublayout.LESubLayout;

import java.util.ArrayList;

/**
 * Registry of the app-level listeners. Each perform iterates a copy, so a listener may remove
 * itself during the call.
 */
public class ReaderGlobalListener {

	public interface OnGoToPageInArticleListener {
		void onGoToPageInArticle(LayoutContainer sender, int article, int pageIndex);
	}

	public interface OnGoToWebListener {
		void onGoToWeb(LayoutElement<?> sender, String url);
	}

	public interface OnConfigurationChangedListener {
		void onConfigurationChanged(Configuration newConfig);
	}

	private final ArrayList<OnGoToPageInArticleListener> _goToPageListeners = new ArrayList<OnGoToPageInArticleListener>();
	private final ArrayList<OnGoToWebListener> _goToWebListeners = new ArrayList<OnGoToWebListener>();
	private final ArrayList<OnConfigurationChangedListener> _configurationListeners = new ArrayList<OnConfigurationChangedListener>();
	private final ArrayList<LESubLayout.SubLayoutEventListener> _subLayoutListeners = new ArrayList<LESubLayout.SubLayoutEventListener>();
	private final ArrayList<LayoutElementMedia.MediaEventListener> _mediaListeners = new ArrayList<LayoutElementMedia.MediaEventListener>();

	/**
	 * Uses contains, so a listener equal to one already registered is not added a second time.
	 */
	private static <T> void addOnce(ArrayList<T> list, T listener) {
		if (!list.contains(listener)) {
			list.add(listener);
		}
	}

	public void addOnGoToPageInArticleListener(OnGoToPageInArticleListener listener) {
		addOnce(_goToPageListeners, listener);
	}

	public void addOnGoToWebListener(OnGoToWebListener listener) {
		addOnce(_goToWebListeners, listener);
	}

	public void addSubLayoutListener(LESubLayout.SubLayoutEventListener listener) {
		addOnce(_subLayoutListeners, listener);
	}

	public void addMediaListener(LayoutElementMedia.MediaEventListener listener) {
		addOnce(_mediaListeners, listener);
	}

	/**
	 * Returns the field itself, so changes made by the caller change the registrations, and a
	 * later performOnReleased empties what the caller holds.
	 */
	public ArrayList<LayoutElementMedia.MediaEventListener> getMediaListeners() {
		return _mediaListeners;
	}

	public ArrayList<LESubLayout.SubLayoutEventListener> getSubLayoutListeners() {
		return _subLayoutListeners;
	}

	public void addOnConfigurationChangedListener(OnConfigurationChangedListener listener) {
		addOnce(_configurationListeners, listener);
	}

	public void removeOnConfigurationChangedListener(OnConfigurationChangedListener listener) {
		// Removes only the first equal entry, which is enough because the adders never store
		// duplicates.
		_configurationListeners.remove(listener);
	}

	public void performConfigurationChanged(Configuration newConfig) {
		// The copy is taken before the loop, so a listener added during the call is not called for
		// this event, and one removed during it is still called.
		for (OnConfigurationChangedListener l : new ArrayList<OnConfigurationChangedListener>(_configurationListeners)) {
			l.onConfigurationChanged(newConfig);
		}
	}

	public void performGoToPageInArticle(LayoutContainer sender, int article, int pageIndex) {
		for (OnGoToPageInArticleListener l : new ArrayList<OnGoToPageInArticleListener>(_goToPageListeners)) {
			l.onGoToPageInArticle(sender, article, pageIndex);
		}
	}

	public void performGoToWeb(LayoutElement<?> sender, String url) {
		for (OnGoToWebListener l : new ArrayList<OnGoToWebListener>(_goToWebListeners)) {
			l.onGoToWeb(sender, url);
		}
	}

	/** The reader view is released: every listener is dropped. */
	public void performOnReleased(ReaderView sender) {
		// The sender is not read, so releasing any reader view drops every registration.
		_goToPageListeners.clear();
		_goToWebListeners.clear();
		_configurationListeners.clear();
		_subLayoutListeners.clear();
		_mediaListeners.clear();
	}
}
