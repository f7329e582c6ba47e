package com.ralvavan.dp.reader.layoutelements.image.tile;

import android.graphics.Bitmap;

/**
 * One square of a tiled image: the file "&lt;row&gt;_&lt;column&gt;.&lt;format&gt;" of the image's folder, at full
 * resolution. The bitmap is set on the main thread once TileLoader has decoded it.
 */
public class Tile {

	public static final int HIGH_PRIORITY = 1;

	public final int row;
	public final int column;
	public final String path;
	public Bitmap bitmap;

	public Tile(int row, int column, String path) {
		this.row = row;
		this.column = column;
		this.path = path;
	}
}
