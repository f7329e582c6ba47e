/*
 * An action description that holds the recipient, subject and body for a mail intent, all null
 * until set. The constructor fixes the type to ACTION_TYPE_SENDMAIL.
 */
package com.ralvavan.dp.reader.model.actions;

/**
 * Writes a mail through a mail intent.
 */
public class AveActionSendMail extends AveActionDescription {

	private static final long serialVersionUID = 3043835359L;
	private String _to;
	private String _subject;
	private String _body;

	public AveActionSendMail() {
		super(ACTION_TYPE_SENDMAIL);
	}

	public String getTo() {
		return _to;
	}

	public void setTo(String to) {
		_to = to;
	}

	public String getSubject() {
		return _subject;
	}

	public void setSubject(String subject) {
		_subject = subject;
	}

	public String getBody() {
		return _body;
	}

	public void setBody(String body) {
		_body = body;
	}
}
