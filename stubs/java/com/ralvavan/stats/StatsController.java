/*
 * register resets the last page on every call, so the next isAtPage is logged again even for the
 * same page. It empties the tracker set only when the issue id changes, so trackers registered for
 * one issue pile up without duplicates.
 */
package com.ralvavan.stats;

import android.content.Context;
import android.util.Log;

import com.ralvavan.dp.reader.model.stats.GoogleStatSettings;
import com.ralvavan.dp.reader.model.stats.StatSettings;
import com.ralvavan.dp.reader.model.stats.XitiStatSettings;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for the analytics trackers (Xiti, Google Analytics), which can't be had: it logs each hit with
 * the settings of every tracker registered for the current issue. A page view is logged when the reader arrives at
 * another page, not again for the page it is at.
 */
public class StatsController {

	private static final String LOG_TAG = "StatsController";

	private static StatsController _instance;

	private String _issueId;
	private Set<String> _trackers = new LinkedHashSet<String>();
	private String _page;

	public static synchronized StatsController getInstance(Context context) {
		if (_instance == null) {
			_instance = new StatsController();
		}
		return _instance;
	}

	public synchronized void register(String issueId, StatSettings settings) {
		_page = null;
		if (issueId == null ? _issueId != null : !issueId.equals(_issueId)) {
			_issueId = issueId;
			_trackers.clear();
		}
		String tracker;
		if (settings instanceof XitiStatSettings) {
			tracker = "xiti site " + ((XitiStatSettings) settings).getSiteId();
		} else if (settings instanceof GoogleStatSettings) {
			tracker = "google " + ((GoogleStatSettings) settings).getAccountId();
		} else {
			tracker = settings.getClass().getSimpleName();
		}
		_trackers.add(tracker + " pattern " + settings.getPagePattern());
	}

	private synchronized void hit(String hit) {
		for (String tracker : _trackers) {
			Log.i(LOG_TAG, "[" + tracker + "] issue " + _issueId + ": " + hit);
		}
	}

	public synchronized void isAtPage(String pageLabel, String statTag, String articleTitle) {
		String page = "page " + pageLabel + " tag " + statTag + " article " + articleTitle;
		if (!page.equals(_page)) {
			_page = page;
			hit(page);
		}
	}

	public void isAtSubPage(String statTag) {
		hit("subpage tag " + statTag);
	}

	public void selectLink(String url, String statTag) {
		hit("link " + url + " tag " + statTag);
	}

	public void listenPodcast(String elementId, int durationMs, double widthOverHeight, String statTag) {
		hit("sound " + elementId + " " + durationMs + " ms ratio " + widthOverHeight + " tag " + statTag);
	}

	public void watchVideo(String elementId, int durationMs, double videoRatio, String statTag) {
		hit("video " + elementId + " " + durationMs + " ms ratio " + videoRatio + " tag " + statTag);
	}

	public void triggerAction(StatEventType type, String statTag) {
		hit(type + " tag " + statTag);
	}
}
