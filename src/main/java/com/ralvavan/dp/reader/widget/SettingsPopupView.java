/*
 * Builds the settings panel as a vertical list: a radio group for the four page displays, a snap
 * checkbox, and a seek bar with a label for the maximum zoom. Each control starts from the given
 * ReaderSettings and calls its setter on every change. The content must exist before the super
 * constructor runs, so static helpers build it.
 */
package com.ralvavan.dp.reader.widget;

import android.content.Context;
import android.graphics.Color;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.model.Constants.PageDisplay;
import com.ralvavan.dp.reader.model.ReaderSettings;

/**
 * Reading settings: page display, snap and maximum zoom (whether zooming is allowed is the host's choice). Values change through the
 * ReaderSettings setters, so the pages and the saved settings follow.
 */
public class SettingsPopupView extends ReaderPopupWindow {

	/**
	 * DISPLAYS and DISPLAY_LABELS are parallel arrays, with index i of one labelling index i of
	 * the other, so both must change together.
	 */
	private static final PageDisplay[] DISPLAYS = { PageDisplay.PageDisplayDefault, PageDisplay.PageDisplayFit,
			PageDisplay.PageDisplaySmartFit, PageDisplay.PageDisplaySmartFitCenter };
	private static final int[] DISPLAY_LABELS = { R.string.afdpreader_settings_display_default,
			R.string.afdpreader_settings_display_fit, R.string.afdpreader_settings_display_smartfit,
			R.string.afdpreader_settings_display_smartfitcenter };
	/**
	 * Top of the zoom range. The seek bar covers zoom 1 to MAX_ZOOM.
	 */
	private static final int MAX_ZOOM = 10;

	public SettingsPopupView(Context context, ReaderSettings settings) {
		super(createContent(context, settings));
	}

	private static LinearLayout createContent(Context context, final ReaderSettings settings) {
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);

		content.addView(label(context, context.getString(R.string.afdpreader_settings_page_display)));
		RadioGroup displays = new RadioGroup(context);
		for (int i = 0; i < DISPLAYS.length; i++) {
			final PageDisplay display = DISPLAYS[i];
			RadioButton button = new RadioButton(context);
			button.setTextColor(Color.WHITE);
			button.setText(DISPLAY_LABELS[i]);
			// The button joins the group before it is checked, so the RadioGroup records it as the
			// checked one and unchecks it when another is picked.
			displays.addView(button);
			button.setChecked(display == settings.getPageDisplay());
			// The listener is attached after the initial setChecked, so building the panel writes
			// nothing. Unchecking also fires with false and is ignored, so each pick writes once.
			button.setOnCheckedChangeListener((view, checked) -> {
				if (checked) {
					settings.setPageDisplay(display);
				}
			});
		}
		content.addView(displays);

		CheckBox snap = new CheckBox(context);
		snap.setTextColor(Color.WHITE);
		snap.setText(R.string.afdpreader_settings_snap);
		snap.setChecked(settings.isSnapActivated());
		// This listener is also attached after setChecked, so the initial state is not written
		// back.
		snap.setOnCheckedChangeListener((view, checked) -> settings.setSnapActivated(checked));
		content.addView(snap);

		final TextView zoomMaxLabel = label(context, context.getString(R.string.afdpreader_settings_zoom_max,
				Math.round(settings.getZoomMax())));
		content.addView(zoomMaxLabel);
		SeekBar zoomMax = new SeekBar(context);
		// Progress 0..MAX_ZOOM-1 maps to zoom 1..MAX_ZOOM. Example: zoom 3.6 rounds to 4 and sets
		// progress 3. No listener is set yet, so this does not write.
		zoomMax.setMax(MAX_ZOOM - 1);
		zoomMax.setProgress(Math.round(settings.getZoomMax()) - 1);
		zoomMax.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Runs for programmatic changes too, since fromUser is not checked. Example:
				// progress 0 sets zoom 1.
				settings.setZoomMax(progress + 1);
				zoomMaxLabel.setText(seekBar.getContext().getString(R.string.afdpreader_settings_zoom_max, progress + 1));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		content.addView(zoomMax);
		return content;
	}

	private static TextView label(Context context, String text) {
		TextView label = new TextView(context);
		label.setTextColor(Color.LTGRAY);
		label.setText(text);
		return label;
	}
}
