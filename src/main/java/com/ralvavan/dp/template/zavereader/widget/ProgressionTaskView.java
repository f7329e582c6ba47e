package com.ralvavan.dp.template.zavereader.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralvavan.dp.template.zavereader.ZaveReaderController;
import com.uclahealthcareers.uclahealth.R;

/**
 * Splash and progress screen of the launcher: the app icon, then a label with the percentage, a progress bar and a
 * cancel button while the issue is downloaded or installed.
 */
public class ProgressionTaskView extends LinearLayout {

	private ImageView _splash;
	private TextView _label;
	private ProgressBar _progressBar;
	private Button _cancelButton;
	private int _labelId = R.string.afdptzr_progress_downloading;

	public ProgressionTaskView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		int padding = (int) (24 * getResources().getDisplayMetrics().density);
		setPadding(padding, padding, padding, padding);

		_splash = new ImageView(context);
		addView(_splash);
		_label = new TextView(context);
		_label.setGravity(Gravity.CENTER);
		_label.setVisibility(GONE);
		addView(_label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		_progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		_progressBar.setMax(100);
		_progressBar.setVisibility(GONE);
		addView(_progressBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		_cancelButton = new Button(context);
		_cancelButton.setText(R.string.afdptzr_progress_cancel);
		// ZaveReaderController.onClick knows the button by this tag
		_cancelButton.setTag("ActionDownloadCancel");
		_cancelButton.setVisibility(GONE);
		addView(_cancelButton);
	}

	public void setController(ZaveReaderController controller) {
		_cancelButton.setOnClickListener(controller);
	}

	public void bindAllResources() {
		_splash.setImageResource(R.drawable.afdptzr_ic_launcher);
	}

	public void unbindAllResources() {
		_splash.setImageDrawable(null);
	}

	public void showDownloadLayout() {
		_label.setVisibility(VISIBLE);
		_progressBar.setVisibility(VISIBLE);
	}

	public void showDownloadLabel() {
		_labelId = R.string.afdptzr_progress_downloading;
		updateLabel();
	}

	public void showInstallLabel() {
		_labelId = R.string.afdptzr_progress_installing;
		updateLabel();
	}

	public void addCancelButton() {
		_cancelButton.setVisibility(VISIBLE);
	}

	public void removeCancelButton() {
		_cancelButton.setVisibility(GONE);
	}

	/** Overall percentage, 0 to 100 */
	public void setProgress(int percent) {
		_progressBar.setProgress(percent);
		updateLabel();
	}

	/** Progress of an unzip alone: shows the progress area with the install label and no cancel button */
	public void setUnzipProgress(int percent) {
		showDownloadLayout();
		removeCancelButton();
		_labelId = R.string.afdptzr_progress_installing;
		setProgress(percent);
	}

	private void updateLabel() {
		_label.setText(getContext().getString(_labelId, _progressBar.getProgress()));
	}
}
