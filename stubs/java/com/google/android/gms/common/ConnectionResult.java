package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' ConnectionResult (the library is not served here): only the
 * code LEMap compares with.
 */
public class ConnectionResult {
	public static final int SUCCESS = 0;
}
