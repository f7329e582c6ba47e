/*
 * Holds the stat tag of a reading motion and is serialized along with the ReadingMotion that
 * references it.
 */
package com.ralvavan.dp.reader.model;

import java.io.Serializable;

public class ReadingMotionDescription implements Serializable {

	private static final long serialVersionUID = 1L;

	private String _statTag;

	public String getStatTag() {
		return _statTag;
	}

	public void setStatTag(String statTag) {
		_statTag = statTag;
	}
}
