/*
 * Holds the Xiti sub-domain, site id and sub-site id as final values. Subclasses pass them once
 * through the protected constructor, which hands the page pattern on to StatSettings; only the
 * inherited issue id can change afterwards.
 */
package com.ralvavan.dp.reader.model.stats;

/**
 * The fields common to the Xiti services.
 */
public abstract class XitiStatSettings extends StatSettings {

	private final String _subDomain;
	private final String _siteId;
	private final String _subSiteId;

	protected XitiStatSettings(String subDomain, String siteId, String subSiteId, String pagePattern) {
		super(pagePattern);
		_subDomain = subDomain;
		_siteId = siteId;
		_subSiteId = subSiteId;
	}

	public String getSubDomain() {
		return _subDomain;
	}

	public String getSiteId() {
		return _siteId;
	}

	public String getSubSiteId() {
		return _subSiteId;
	}
}
