package com.ralvavan.dp.reader.layoutelements;

import android.content.Context;

import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Status;

/**
 * An element its container can wait for: preload counts it in the container's sync counter, and
 * the first time its content is Loaded it tells the container, which wakes waitLELoadedSync.
 */
public abstract class SyncLoadLayoutElement<T extends LayoutElementDescription> extends LayoutElement<T> {

	public interface LayoutElementSyncLoadListener {
		void onLoadingEnd(SyncLoadLayoutElement<?> sender);
	}

	private LayoutContainer _syncParent;

	public SyncLoadLayoutElement(Context context) {
		super(context);
	}

	@Override
	public void preload() {
		synchronized (this) {
			if (_syncParent == null && getLayoutContainerParent() != null) {
				_syncParent = getLayoutContainerParent();
				_syncParent.incrLoadedSync();
			}
		}
		super.preload();
	}

	@Override
	protected void setLoadContentState(Status.LoadState state) {
		super.setLoadContentState(state);
		LayoutContainer parent;
		synchronized (this) {
			parent = state == Status.LoadState.Loaded ? _syncParent : null;
			if (parent != null)
				_syncParent = null;
		}
		if (parent != null)
			parent.onLoadingEnd(this);
	}
}
