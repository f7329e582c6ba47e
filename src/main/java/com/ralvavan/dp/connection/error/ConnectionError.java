package com.ralvavan.dp.connection.error;

/**
 * Outcome of a request to the content server; NoError on success, else a message for the user
 */
public class ConnectionError {

	public enum ConnectionErrorType {
		NoError, SessionExistError, NetworkError, ServerError
	}

	private ConnectionErrorType _type;
	private String _message;

	public ConnectionError(ConnectionErrorType type, String message) {
		_type = type;
		_message = message;
	}

	public ConnectionErrorType getType() {
		return _type;
	}

	/** Never null */
	public String getMessage() {
		return _message;
	}
}
