/*
 * Gives every reader bar a translucent black horizontal row whose items share its width equally.
 * Subclasses call addButton, which builds a white button on a transparent background through
 * createButton and places it with addItem.
 */
package com.ralvavan.dp.reader.gui;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ralvavan.utils.widgets.RemoveableLinearLayout;

/**
 * Base of the reader's bars: a dark horizontal row of buttons.
 */
public class ReaderBar extends RemoveableLinearLayout {

	public ReaderBar(Context context) {
		super(context);
		setOrientation(LinearLayout.HORIZONTAL);
		// ARGB color: alpha 0xDD (221 of 255) over black, so the content behind shows faintly
		// through.
		setBackgroundColor(0xDD000000);
	}

	protected Button createButton(CharSequence label, View.OnClickListener listener) {
		Button button = new Button(getContext());
		button.setText(label);
		button.setTextColor(Color.WHITE);
		button.setBackgroundColor(Color.TRANSPARENT);
		button.setOnClickListener(listener);
		return button;
	}

	protected Button addButton(CharSequence label, View.OnClickListener listener) {
		Button button = createButton(label, listener);
		addItem(button);
		return button;
	}

	protected void addItem(View item) {
		// A width of 0 with weight 1 splits the row evenly among items. For example, five buttons
		// each get a fifth of the width.
		addView(item, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
	}
}
