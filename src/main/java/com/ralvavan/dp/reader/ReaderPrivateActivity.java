package com.ralvavan.dp.reader;

/**
 * The reader activity that the launcher starts (see the manifest); all the work is in {@link ReaderActivity}.
 */
public class ReaderPrivateActivity extends ReaderActivity {
}
