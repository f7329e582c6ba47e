/*
 * Turns touch gestures on a toggle button into selection changes and click actions. beginGesture
 * acts only when the base listener accepts the gesture and the button is visible. It then runs the
 * actions on press or on release according to the description's touch type, and grays the button
 * between press and release when the description asks for it. A double tap is handled as
 * fullscreen, while end-of-gesture and scroll queries are never claimed.
 */
package com.ralvavan.dp.reader.layoutelements.togglebutton;

import android.view.View;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEToggleButtonDescription;

import java.util.List;

public class LEToggleButtonEventWellListener extends LayoutElementEventWellListener<LEToggleButton>{

	public LEToggleButtonEventWellListener(LEToggleButton layoutElement) {
		super(layoutElement);
	}

	@Override
	public boolean beginGesture(ITouchEventWell.GestureType type, ITouchEventWell.GestureDirection direction, Constants.Point p) {
		boolean isHandled = super.beginGesture(type, direction, p);
		// The non-short-circuit &= keeps the base result and additionally requires the button to
		// be visible.
		isHandled &= getLayoutElement().getVisibility() == View.VISIBLE;
        if(isHandled) {
        	// Only a performed action, the tap that ran it, or a fullscreen double tap makes the gesture handled.
        	isHandled = false;
        	if (type == ITouchEventWell.GestureType.OnDown) {
        		if (((LEToggleButtonDescription)getLayoutElement().getLayoutElementDescription()).getTouchType() == LEToggleButtonDescription.LEToggleTouchType.OnTouch)
        			isHandled = performAveActions();
        	
        		if(((LEToggleButtonDescription)getLayoutElement().getLayoutElementDescription()).isGrayedWhenPressed())
        			getLayoutElement().enableColorFilter();
        	}
        	else if (type == ITouchEventWell.GestureType.TouchUp){
        		if (((LEToggleButtonDescription)getLayoutElement().getLayoutElementDescription()).getTouchType() == LEToggleButtonDescription.LEToggleTouchType.OnRelease)
        			isHandled = performAveActions();
        		
        		if(((LEToggleButtonDescription)getLayoutElement().getLayoutElementDescription()).isGrayedWhenPressed())
        			getLayoutElement().disableColorFilter();
        	}
        	else if (type == ITouchEventWell.GestureType.SingleTapUpConfirmed)
        		isHandled = !getLayoutElement().getLayoutElementDescription().getAveActions(AveActionDescription.TriggerType.Click).isEmpty();
        	
        	if(getLayoutElement().getLayoutElementDescription().isFullScreen() && type.equals(ITouchEventWell.GestureType.DoubleTap)) {
        		getLayoutElement().runFullscreenMode();
    			isHandled = true;
    		}
        } 
        else if(getLayoutElement().getLayoutElementDescription().isButton()) {
        	getLayoutElement().disableColorFilter();
        }
		
		return isHandled;
	}

	@Override
	public boolean endGesture(ITouchEventWell.GestureType type, ITouchEventWell.GestureDirection direction) {
		return false;
	}

	@Override
	public boolean isHandledScroll(ITouchEventWell.GestureType type, ITouchEventWell.GestureDirection direction) {
		return false;
	}
	
	private boolean performAveActions() {
		boolean isHandled =false;
		
		// Selecting first subscribes this button to its channel, which deselects the channel's
		// previous button before any action runs.
		getLayoutElement().onSelectionChange(true);
		List<AveActionDescription> actions = getLayoutElement().getLayoutElementDescription().getAveActions(AveActionDescription.TriggerType.Click);
        // Every Click action is performed, and the result is true only if there was at least one;
        // an empty list still selects the button but returns false.
        for (AveActionDescription action : actions) {
       		getLayoutElement().performOnAveAction(action);
            isHandled = true;
       	}
        
        return isHandled;
	}

}
