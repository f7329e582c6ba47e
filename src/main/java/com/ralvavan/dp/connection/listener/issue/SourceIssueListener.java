package com.ralvavan.dp.connection.listener.issue;

import com.ralvavan.dp.connection.error.ConnectionError;

public interface SourceIssueListener {

	/** source is the URL of the issue's package and hash its key; both are non-null on NoError */
	public void onIssueSourceFinished(String issueId, String source, String hash, ConnectionError error);
}
