/*
 * Adds a Google Analytics account id, fixed at construction, to the page pattern kept by
 * StatSettings; the issue id can still be set afterwards.
 */
package com.ralvavan.dp.reader.model.stats;

/**
 * Google Analytics statistics, stat type "4".
 */
public class GoogleStatSettings extends StatSettings {

	private final String _accountId;

	public GoogleStatSettings(String accountId, String pagePattern) {
		super(pagePattern);
		_accountId = accountId;
	}

	public String getAccountId() {
		return _accountId;
	}
}
