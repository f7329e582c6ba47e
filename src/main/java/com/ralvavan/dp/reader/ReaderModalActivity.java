package com.ralvavan.dp.reader;

/**
 * The reader of a modal document (action readModalAVE), opened over the reader in a process of its own (see
 * the manifest), so that the readers' shared instances stay apart. BACK closes it and returns to the reader:
 * no close broadcast, and the process stays.
 */
public class ReaderModalActivity extends ReaderActivity {

	@Override
	public void onBackPressed() {
		finish();
	}
}
