/*
 * Callback of addFreeIssueToCurrentAccount; requestId is that call's sequence number as a string.
 */
package com.ralvavan.dp.connection.listener.issue;

import com.ralvavan.dp.connection.error.ConnectionError;

public interface OnIssueAddedListener {

	public void onIssueAdded(String issueId, ConnectionError error, String requestId);
}
