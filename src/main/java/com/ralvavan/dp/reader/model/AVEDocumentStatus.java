package com.ralvavan.dp.reader.model;

/**
 * Resource state of the whole document: available once every download part is present.
 */
public class AVEDocumentStatus extends Status {

	public enum Properties { RESOURCESAVAILABLE, RESOURCESPROGRESS }

	private boolean _resourcesAvailable;
	private int _resourcesProgress;

	public AVEDocumentStatus(AVEDocument owner) {
		super(owner);
	}

	public boolean isResourcesAvailable() {
		return _resourcesAvailable;
	}

	public void setResourcesAvailable(boolean resourcesAvailable) {
		boolean old = _resourcesAvailable;
		_resourcesAvailable = resourcesAvailable;
		fire(Properties.RESOURCESAVAILABLE, old, resourcesAvailable);
	}

	/**
	 * @param percent 0..100; a negative value (cancelled task) is ignored
	 */
	public void setResourcesProgress(int percent) {
		if (percent < 0) {
			return;
		}
		int old = _resourcesProgress;
		_resourcesProgress = percent;
		fire(Properties.RESOURCESPROGRESS, old, percent);
	}
}
