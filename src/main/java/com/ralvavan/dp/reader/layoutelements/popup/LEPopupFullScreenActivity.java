package com.ralvavan.dp.reader.layoutelements.popup;

import com.ralvavan.dp.reader.engine.R;
import com.ralvavan.dp.reader.model.LayoutElementDescription;

/**
 * Full-screen popup of one element; it slides in from the bottom and fades out.
 */
public class LEPopupFullScreenActivity extends LEPopupActivity {

	@Override
	protected LayoutElementDescription getContent() {
		return (LayoutElementDescription) getIntent().getSerializableExtra("LESerializableContent");
	}

	@Override
	protected boolean isFullScreen() {
		return true;
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.afdpreader_none, android.R.anim.fade_out);
	}
}
