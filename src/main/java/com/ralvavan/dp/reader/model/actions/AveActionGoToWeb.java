/*
 * An action description that holds a URL, an extern-mode flag and the four strings of the
 * confirmation dialog. The constructor fixes the type to ACTION_TYPE_GOTOWEB.
 */
package com.ralvavan.dp.reader.model.actions;

/**
 * Opens a URL: in the in-app web activity, or after a confirmation in the system browser (extern mode).
 */
public class AveActionGoToWeb extends AveActionDescription {

	private static final long serialVersionUID = 1577916480L;
	private String _url;
	/**
	 * False by default, so the in-app web activity is used unless the parser turns this on.
	 */
	private boolean _externMode;
	/**
	 * The title, message and button labels of the confirmation shown in extern mode. All are null
	 * until set.
	 */
	private String _warningTitle;
	private String _warningMessage;
	private String _validLabel;
	private String _cancelLabel;

	public AveActionGoToWeb() {
		super(ACTION_TYPE_GOTOWEB);
	}

	public String getUrl() {
		return _url;
	}

	public void setUrl(String url) {
		_url = url;
	}

	public boolean isExternMode() {
		return _externMode;
	}

	public void setExternMode(boolean externMode) {
		_externMode = externMode;
	}

	public String getWarningTitle() {
		return _warningTitle;
	}

	public void setWarningTitle(String warningTitle) {
		_warningTitle = warningTitle;
	}

	public String getWarningMessage() {
		return _warningMessage;
	}

	public void setWarningMessage(String warningMessage) {
		_warningMessage = warningMessage;
	}

	public String getValidLabel() {
		return _validLabel;
	}

	public void setValidLabel(String validLabel) {
		_validLabel = validLabel;
	}

	public String getCancelLabel() {
		return _cancelLabel;
	}

	public void setCancelLabel(String cancelLabel) {
		_cancelLabel = cancelLabel;
	}
}
