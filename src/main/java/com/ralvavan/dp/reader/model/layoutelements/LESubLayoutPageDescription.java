/*
 * Holds scrolling and fade settings for a sub-layout page, on top of what Page holds: a scroll
 * direction picked from the int constants below and a fade size, both plain settable fields.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.Page;

public class LESubLayoutPageDescription extends Page
{
	/**
	 * Scroll directions are plain int codes, and setScrollDirection stores any int without
	 * checking it against these four values.
	 */
	public static final int SCROLL_DIRECTION_NONE = 0;
	public static final int SCROLL_DIRECTION_VERTICAL = 1;
	public static final int SCROLL_DIRECTION_HORIZONTAL = 2;
	public static final int SCROLL_DIRECTION_HORIZONTAL_FLIPPED = 3;
	public static final int SCROLL_DIRECTION_DEFAULT = SCROLL_DIRECTION_NONE;
	/**
	 * A new instance starts with this fade size; setFadeSize accepts any float, including zero or
	 * a negative value.
	 */
	public static final float FADE_SIZE_DEFAULT = 5;
	
	private int _scrollDirection = SCROLL_DIRECTION_DEFAULT;
	private float _fadeSize = FADE_SIZE_DEFAULT;
	
	public void setFadeSize(float fadeSize) 
	{
		this._fadeSize = fadeSize;
	}
	public float getFadeSize() 
	{
		return _fadeSize;
	}
	
	public void setScrollDirection(int scrollDirection)
	{	
		this._scrollDirection = scrollDirection;
	}
	
	public int getScrollDirection()
	{
		return _scrollDirection;
	}
}
