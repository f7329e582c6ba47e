package com.ralvavan.dp.reader.engine.navigation;

import com.ralvavan.dp.reader.engine.ITouchEventWell;

public interface OnPagerChangeListener {

	/** The pager settled on index; eventWell is the well that caused it, null for code. */
	void isAtIndex(Pager sender, int index, ITouchEventWell eventWell);
}
