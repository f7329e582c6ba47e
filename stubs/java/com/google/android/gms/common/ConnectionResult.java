package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' ConnectionResult (the library is not served here): only the
 * codes LEMap compares with and a test sets.
 */
public class ConnectionResult {
	public static final int SUCCESS = 0;
	public static final int SERVICE_MISSING = 1;
}
