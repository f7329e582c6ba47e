package com.ralvavan.dp.reader.model.actions;

/**
 * Opens an embedded document (absolute folder path) over the reader.
 */
public class AveActionReadModalAVE extends AveActionDescription {

	private static final long serialVersionUID = 2365065640L;
	private String _documentPath;

	public AveActionReadModalAVE() {
		super(ACTION_TYPE_READMODALAVE);
	}

	public String getDocumentPath() {
		return _documentPath;
	}

	public void setDocumentPath(String documentPath) {
		_documentPath = documentPath;
	}
}
