package com.ralvavan.dp.reader.layoutelements.marker;

import android.content.Context;

import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEMarkerDescription;

/**
 * Invisible element marking a position of the page. The page runs its Scroll actions when it
 * becomes the main visible marker of its channel.
 */
public class LEMarker extends LayoutElement<LEMarkerDescription> {

	public LEMarker(Context context) {
		super(context);
	}

	/**
	 * True when the marker's bounds (possibly a point) meet the visible part of the container.
	 */
	public boolean isVisibleFromParentRect() {
		if (_currentVisibleRect == null || _currentParentRect == null)
			return false;
		double x = _currentVisibleRect.origin.x;
		double y = _currentVisibleRect.origin.y;
		return _bounds.origin.x <= x + _currentParentRect.size.width && _bounds.origin.x + _bounds.size.width >= x
				&& _bounds.origin.y <= y + _currentParentRect.size.height && _bounds.origin.y + _bounds.size.height >= y;
	}

	public void triggerActivatedMarker() {
		for (AveActionDescription action : _layoutElementDescription.getAveActions(AveActionDescription.TriggerType.Scroll))
			performOnAveAction(action);
	}

	/**
	 * Scroll actions have no reverse action in the model, so there is nothing to undo.
	 */
	public void triggerDeactivatedMarker() {
	}

	@Override
	public LayoutElementEventWellListener<?> getEventWellListener() {
		return null;
	}

	@Override
	public void onPreload() {
		setLoadContentState(Status.LoadState.Loaded);
	}
}
