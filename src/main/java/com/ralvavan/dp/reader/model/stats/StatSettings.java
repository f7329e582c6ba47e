package com.ralvavan.dp.reader.model.stats;

/**
 * Settings of one statistics service for a document.
 */
public abstract class StatSettings {

	private String _issueId;
	/** Pattern of the page names sent to the service. */
	private final String _pagePattern;

	protected StatSettings(String pagePattern) {
		_pagePattern = pagePattern;
	}

	public String getIssueId() {
		return _issueId;
	}

	public void setIssueId(String issueId) {
		_issueId = issueId;
	}

	public String getPagePattern() {
		return _pagePattern;
	}
}
