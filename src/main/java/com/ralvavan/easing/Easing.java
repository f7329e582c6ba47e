package com.ralvavan.easing;

/**
 * Easing curves mapping a time fraction t in [0,1] to an eased progress.
 */
public enum Easing {
	QUADRATIC_OUT, CUBIC_OUT;

	public float ease(float t) {
		float u = 1 - t;
		return this == QUADRATIC_OUT ? 1 - u * u : 1 - u * u * u;
	}
}
