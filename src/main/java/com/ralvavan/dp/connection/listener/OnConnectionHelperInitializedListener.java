/*
 * Callback that ConnectionHelper calls at once, always with true, when it is set.
 */
package com.ralvavan.dp.connection.listener;

public interface OnConnectionHelperInitializedListener {

	public void onConnectionHelperInitialized(boolean isInitialized);
}
