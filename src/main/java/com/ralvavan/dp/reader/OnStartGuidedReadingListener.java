package com.ralvavan.dp.reader;

import com.ralvavan.dp.reader.model.ReadingMotion;

/**
 * Told when guided reading moves to a new reading motion.
 */
public interface OnStartGuidedReadingListener {
	void onStartGuidedReading(ReadingMotion readingMotion);
}
