/*
 * Shows the reader's help text, in white, inside the dark scrolling panel that ReaderPopupWindow
 * provides.
 */
package com.ralvavan.dp.reader.widget;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.ralvavan.dp.reader.R;

/**
 * The gestures of the reader.
 */
public class HelpPopupView extends ReaderPopupWindow {

	public HelpPopupView(Context context) {
		super(createText(context));
	}

	/**
	 * This is static because the text view must exist before the super constructor runs. The text
	 * comes from a string resource.
	 */
	private static TextView createText(Context context) {
		TextView text = new TextView(context);
		text.setTextColor(Color.WHITE);
		text.setText(R.string.afdpreader_help_text);
		return text;
	}
}
