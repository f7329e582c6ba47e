package com.ralvavan.AFDebugTools;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the view-server of the hierarchy viewer tool, which can't be had; used only when
 * ReaderEngineConstants.DEBUG_ENABLE_HIERARCHY_VIEWER is on. It does nothing.
 */
public class HierarchyViewerServer {

	private static final HierarchyViewerServer INSTANCE = new HierarchyViewerServer();

	public static HierarchyViewerServer get(Context context) {
		return INSTANCE;
	}

	public void addWindow(Activity activity) {
	}

	public void setFocusedWindow(Activity activity) {
	}

	public void removeWindow(Activity activity) {
	}
}
