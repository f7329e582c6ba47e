/*
 * Callback of ConnectionHelper.connect, called on the main thread with a non-null error.
 */
package com.ralvavan.dp.connection.listener;

import com.ralvavan.dp.connection.error.ConnectionError;

public interface OnConnectionEstablishedListener {

	public void onConnectionEstablished(ConnectionError error);
}
