/*
 * Sets process-wide connection identifiers and reader file paths before any activity runs. The
 * constructor fixes the application id, onCreate picks a market id from a string resource, and
 * initializeConstants derives the document paths from the external cache directory.
 */
package com.ralvavan.dp.template.zavereader;

import android.app.Application;
import android.content.Context;

import com.ralvavan.dp.connection.ConnectionGlobals;
import com.uclahealthcareers.uclahealth.R;

import java.io.File;

/**
 * Application class where various elements are initialized or started
 **/
public class ZaveReaderApplication extends Application {

	public ZaveReaderApplication() {
		// ConnectionGlobals must be initialized with an application identifier
		ConnectionGlobals.APPLICATION = "com.ralvavan.appfactory.singledoc";
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Specified market
		if (getResources().getString(R.string.afdptzr_public_market_cfg).equalsIgnoreCase("amazon"))
			ConnectionGlobals.MARKET_TYPE_ID = "4";
		else
			ConnectionGlobals.MARKET_TYPE_ID = "2";

		initializeConstants(this);
	}

	/**
	 * Static so it can also be called from elsewhere; it always uses the application context,
	 * whatever context is passed in.
	 */
	public static void initializeConstants(Context context) {
		// If there is no external cache directory, the paths keep whatever values they had before.
		if (context.getApplicationContext().getExternalCacheDir() != null) {
			// set path for .AVE
			ZaveReaderConstants.PATH_WORKING_DIRECTORY = context.getApplicationContext().getExternalCacheDir().getAbsolutePath()
					+ File.separator;
			// For a cache directory C, the zip goes to C/data.zave and is unzipped into C/data.
			ZaveReaderConstants.PATH_ZIP_AVE = ZaveReaderConstants.PATH_WORKING_DIRECTORY + "data.zave";
			ZaveReaderConstants.PATH_AVE = ZaveReaderConstants.PATH_WORKING_DIRECTORY + "data";
		}
	}
}
