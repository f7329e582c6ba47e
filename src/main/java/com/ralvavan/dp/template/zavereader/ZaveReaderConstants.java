package com.ralvavan.dp.template.zavereader;

/**
 * Paths of the issue on the device, set by ZaveReaderApplication.initializeConstants
 */
public class ZaveReaderConstants {

	public static String PATH_WORKING_DIRECTORY = "";

	/** The downloaded package of the issue */
	public static String PATH_ZIP_AVE = "";

	/** The folder the package is unzipped into */
	public static String PATH_AVE = "";
}
