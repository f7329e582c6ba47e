package com.ralvavan.dp.reader.layoutelements;

import android.view.View;

import com.ralvavan.dp.reader.model.actions.AveActionDescription;

/**
 * Receives the actions that layout elements perform.
 */
public interface AveActionListener {
	void onAveActionHappened(View sender, AveActionDescription aveAction);
}
