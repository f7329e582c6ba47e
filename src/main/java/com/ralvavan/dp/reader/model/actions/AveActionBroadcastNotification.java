/*
 * An action description that carries a notification id and parameter, both null until the parser
 * sets them.
 */
package com.ralvavan.dp.reader.model.actions;

/**
 * Broadcasts a notification with an id and a parameter.
 */
public class AveActionBroadcastNotification extends AveActionDescription {

	private static final long serialVersionUID = 2411657748L;
	private String _notificationId;
	private String _notificationParameter;

	/**
	 * Fixes the action type, so this subclass always reports ACTION_TYPE_BROADCAST_NOTIFICATION.
	 */
	public AveActionBroadcastNotification() {
		super(ACTION_TYPE_BROADCAST_NOTIFICATION);
	}

	public String getNotificationId() {
		return _notificationId;
	}

	public void setNotificationId(String notificationId) {
		_notificationId = notificationId;
	}

	public String getNotificationParameter() {
		return _notificationParameter;
	}

	public void setNotificationParameter(String notificationParameter) {
		_notificationParameter = notificationParameter;
	}
}
