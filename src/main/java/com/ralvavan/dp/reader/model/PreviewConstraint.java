package com.ralvavan.dp.reader.model;

/**
 * The side(s) a preview must fit and its target size in pixels.
 */
public class PreviewConstraint {

	public static final int PREVIEW_CONSTRAINT_WIDTH = 1;
	public static final int PREVIEW_CONSTRAINT_HEIGHT = 2;
	public static final int PREVIEW_CONSTRAINT_WIDTH_AND_HEIGHT = 3;

	/** One of the PREVIEW_CONSTRAINT_* values. */
	public int orientation;
	public int size;
	/** Rescale to exactly size after sampling. */
	public boolean exactly;

	public PreviewConstraint(int orientation, int size, boolean exactly) {
		this.orientation = orientation;
		this.size = size;
		this.exactly = exactly;
	}
}
