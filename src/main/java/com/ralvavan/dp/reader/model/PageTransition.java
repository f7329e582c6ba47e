package com.ralvavan.dp.reader.model;

import java.io.Serializable;

/**
 * How a page enters the screen; PUSH turns the parallax on.
 */
public class PageTransition implements Serializable {

	private static final long serialVersionUID = 1L;

	public enum TransitionType { NONE, PUSH }

	private TransitionType _type = TransitionType.NONE;

	public TransitionType getType() {
		return _type;
	}

	public void setType(TransitionType type) {
		_type = type;
	}
}
