package com.ralvavan.dp.reader.engine;

public final class ReaderEngineConstants {

	/** Background of the pagers, cells and containers. */
	public static final int READER_BACKGROUND_COLOR = 0xFF000000;

	/** Must stay false: LayoutContainer would draw the zones of a null page. */
	public static final boolean DEBUG_GUIDED_READING = false;

	public static boolean DEBUG_MODE = false;

	public static final boolean DEBUG_ENABLE_HIERARCHY_VIEWER = false;

	/** Sub-folder of the document that holds one folder per part id. */
	public static final String ZAVE_PART_FOLDER = "parts";

	public static final boolean CACHE_PDF_TILE_ENABLED = true;

	private ReaderEngineConstants() {
	}
}
