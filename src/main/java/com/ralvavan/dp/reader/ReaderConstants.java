/*
 * Holds the app's version code and version name as string constants.
 */
package com.ralvavan.dp.reader;

public class ReaderConstants {

    public static final String VERSION_CODE = "2";
    public static final String VERSION_NAME = "1.5.1";
}
