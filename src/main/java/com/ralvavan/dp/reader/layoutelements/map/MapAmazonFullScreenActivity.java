package com.ralvavan.dp.reader.layoutelements.map;

/**
 * Full-screen map for the Amazon backend. It gets no camera and returns the one its own map reached.
 */
public class MapAmazonFullScreenActivity extends LEMapFullScreenActivity {
}
