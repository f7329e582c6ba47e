package com.ralvavan.dp.reader.layoutelements.togglebutton;

import android.content.Context;

import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.layoutelements.image.LEImage;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.layoutelements.LEToggleButtonDescription;
import com.ralvavan.utils.SafeHandler;

import java.util.Hashtable;

/**
 * An image whose picture switches between the default and selected file sources. At most one
 * button per channel is selected.
 */
public class LEToggleButton extends LEImage{
	// The current selected toggle button per channel
	private static Hashtable<Integer,LEToggleButton> _currentSelection = new Hashtable<Integer, LEToggleButton>();
	
	private LEToggleButtonEventWellListener _eventWell = new LEToggleButtonEventWellListener(this);
	
	
	public LEToggleButton(Context context) {
		super(context);
	}
	
	@Override
	public LayoutElementEventWellListener<?> getEventWellListener() {
		return _eventWell;
	}
	
	@Override
	public void onPreload() {
		super.onPreload();
		
		SafeHandler.getInstance().postAndWait(new Runnable() {
			
			@Override
			public void run() {
				// The initial selection from the description is applied through
				// SafeHandler.postAndWait.
				onSelectionChange(((LEToggleButtonDescription)_layoutElementDescription).isInitiallySelected());
			}
		});
	}
	
	@Override
	public void onLoad() {
		super.onLoad();
			
	}
	
	@Override
	public void onUnload() {
		super.onUnload();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// unsubscribe this toggle button from its channel
		unsubscribeChannelAccess(((LEToggleButtonDescription)_layoutElementDescription).getChannel(), this);
	}
		
	/*****************************
	 * Class helper method
	 *****************************/
	
	public void onSelectionChange(boolean hasBeenSelected){
		FileSource currentFileSource = _layoutElementDescription.getFileSource();
		// first: if the button is selected, change the selection
		if (hasBeenSelected) {
			// Subscribing deselects the previous holder of the channel, which calls
			// onSelectionChange(false) and does not subscribe again, so there is no loop.
			subscribeChannelAccess(((LEToggleButtonDescription)_layoutElementDescription).getChannel(),this);
			currentFileSource = ((LEToggleButtonDescription)_layoutElementDescription).getSelectedImage();
		} 
			
		// If the selected image is null, the current image stays unchanged.
		if (currentFileSource != null){
			_imagePath = currentFileSource.getAbsoluteFilePath();
			getImageView().setImageBitmap(bitmapWithPath(_imagePath));
		}
	}
	
	
	
	/**
	 * Subscribe a toggle button to its channel. 
	 * It will trigger the onSelectionChange(false) on the LayoutElement which is previously selected.
	 */
	protected static void subscribeChannelAccess(int channel, LEToggleButton layoutElement) {
		// Channel -1 means no channel. Such buttons are never tracked and deselect no other
		// button.
		if (channel != -1) {
			// trigger the onSelectionChange(false) on the LayoutElement which is previously selected
			if ((_currentSelection.get(channel) != null) && (_currentSelection.get(channel) != layoutElement))
				_currentSelection.get(channel).onSelectionChange(false);
			
			_currentSelection.put(channel, layoutElement);
		}	
	}
	
	/**
	 * Unsubscribe a toggle button from its channel (only if it is the currently selected one).
	 */
	protected static void unsubscribeChannelAccess(int channel, LEToggleButton layoutElement) {
		if (channel != -1) {
			if ((_currentSelection.get(channel) != null) && (_currentSelection.get(channel) == layoutElement)) {
				_currentSelection.remove(channel);
			}
		}
	}
	
	protected static boolean isChannelAccessSubscribed(int channel, LEToggleButton layoutElement) {
		boolean isSubscribed = false;
		if (channel != -1) {
			if ((_currentSelection.get(channel) != null) && (_currentSelection.get(channel) == layoutElement))
				isSubscribed = true;
		}	
		
		return isSubscribed;
	}
}
