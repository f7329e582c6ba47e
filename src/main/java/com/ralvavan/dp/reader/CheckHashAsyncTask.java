package com.ralvavan.dp.reader;

import android.content.Context;
import android.os.AsyncTask;

import com.ralvavan.dp.reader.parser.AVEDocumentController;

/**
 * Checks the key given with the intent against the {@code androidKey} attribute of the root of the
 * document's documentInfo file. A document without that key, or without a readable documentInfo (a PDF
 * file), passes: the parser reports real errors.
 */
public class CheckHashAsyncTask extends AsyncTask<Void, Void, Boolean> {

	public interface OnHashCheckedListener {
		void onHashChecked(boolean hashResult);
	}

	private OnHashCheckedListener _listener;
	private String _documentPath;
	private String _androidHash;

	public CheckHashAsyncTask(Context context, OnHashCheckedListener listener, String documentPath, String issueID,
			String androidHash) {
		_listener = listener;
		_documentPath = documentPath;
		_androidHash = androidHash;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		String key;
		try {
			key = AVEDocumentController.createDomParserForPath(_documentPath).getDocumentElement().getAttribute("androidKey");
		} catch (Exception e) {
			return true;
		}
		return key.isEmpty() || (_androidHash != null && key.trim().equalsIgnoreCase(_androidHash.trim()));
	}

	@Override
	protected void onPostExecute(Boolean result) {
		_listener.onHashChecked(result);
	}
}
