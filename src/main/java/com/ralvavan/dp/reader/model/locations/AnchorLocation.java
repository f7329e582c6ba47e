/*
 * Location that points at a named anchor; setLocation and setAnchorName write the same field, so
 * the location text becomes the anchor name unchanged.
 */
package com.ralvavan.dp.reader.model.locations;

public class AnchorLocation extends ReaderLocation
{
	private String _anchorName = null;

	public AnchorLocation(int locationType )
	{
		super(locationType);
	}
	
	@Override
	public void setLocation(String location)
	{
		_anchorName = location;
	}

	public String getAnchorName()
	{
		return _anchorName;
	}

	public void setAnchorName(String anchorName)
	{
		this._anchorName = anchorName;
	}
	public String toString()
	{
		return "AnchorLocation [_anchorName="+_anchorName+"]";
	}
}
