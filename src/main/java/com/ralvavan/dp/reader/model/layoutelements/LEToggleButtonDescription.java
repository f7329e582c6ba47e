/*
 * Describes an image element that can be toggled. On top of what LEImageDescription carries, it
 * holds a second image for the selected state, the touch moment that flips it, and whether it is
 * grayed while pressed. It also holds whether its state persists, whether it starts selected, and
 * a channel number. All of this is plain state set and read through paired accessors, and the
 * nested enum converts the touch mode to and from an int code.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.FileSource;

public class LEToggleButtonDescription extends LEImageDescription
{
	private static final long serialVersionUID = -3588330865549062521L;
	/**
	 * Stays null until setSelectedImage is called.
	 */
	private FileSource _selectedImage = null;
	private LEToggleTouchType _touchType = LEToggleTouchType.OnRelease;
	private boolean _grayedWhenPressed = true;
	
	private boolean _isPersistent = false; 
	private boolean _isInitiallySelected = false;
	
	/**
	 * Stays -1 until setChannel is called.
	 */
	private int _channel = -1;

	public FileSource getSelectedImage()
	{
		return _selectedImage;
	}

	public void setSelectedImage(FileSource selectedImage)
	{
		this._selectedImage = selectedImage;
	}

	public LEToggleTouchType getTouchType()
	{
		return _touchType;
	}

	public void setTouchType(LEToggleTouchType touchType)
	{
		this._touchType = touchType;
	}

	public boolean isGrayedWhenPressed()
	{
		return _grayedWhenPressed;
	}

	public void setGrayedWhenPressed(boolean grayedWhenPressed)
	{
		this._grayedWhenPressed = grayedWhenPressed;
	}
	
	/**
	 * Both persistence accessors read and write this class's own _isPersistent field.
	 */
	@Override
	public boolean isPersistent()
	{		
		return _isPersistent;
	}
	
	@Override
	public void setPersistent(boolean isPersistent)
	{
		_isPersistent = isPersistent;
	}
	
	public void setChannel(int channel) 
	{
		_channel = channel;
	}
	
	public int getChannel() 
	{
		return _channel;
	}

	public void setInitiallySelected(boolean isInitiallySelected)
	{
		_isInitiallySelected = isInitiallySelected;	
	}
	
	public boolean isInitiallySelected()
	{
		return _isInitiallySelected;
	}
	
	public enum LEToggleTouchType
	{
		OnRelease(0),
		OnTouch(1);
		
		private LEToggleTouchType(int value)
		{
			_value = value;
		}
		private int _value = 0;
		
		public int getValue()
		{
			return _value;
		}
		/**
		 * Only the value 1 yields OnTouch; any other int falls back to OnRelease, so 0 and 7 both
		 * give OnRelease.
		 */
		public static LEToggleTouchType getTouchType(int value)
		{
			return value == OnTouch.getValue() ? OnTouch : OnRelease;
		}
	}
}
