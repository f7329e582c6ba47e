package com.ralvavan.dp.connection;

/**
 * Values sent with every request to the content server
 */
public class ConnectionGlobals {

	/** Identifier of the application, set when the application is created */
	public static String APPLICATION = "";

	/** Identifier of the store the application comes from */
	public static String MARKET_TYPE_ID = "";
}
