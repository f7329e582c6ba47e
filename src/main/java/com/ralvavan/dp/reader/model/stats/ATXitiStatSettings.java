package com.ralvavan.dp.reader.model.stats;

/**
 * AT Internet (Xiti) statistics, stat type "2".
 */
public class ATXitiStatSettings extends XitiStatSettings {

	public ATXitiStatSettings(String subDomain, String siteId, String subSiteId, String pagePattern) {
		super(subDomain, siteId, subSiteId, pagePattern);
	}
}
