/*
 * Location that points at an element by ID; setLocation and setElementID write the same field, so
 * the location text is stored unchanged.
 */
package com.ralvavan.dp.reader.model.locations;

public class ElementLocation extends ReaderLocation
{
	private String _elementID = null;
	
	public ElementLocation(int locationType)
	{
		super(locationType);
	}
	
	@Override
	public void setLocation(String location)
	{
		_elementID = location;
	}
	
	public String getElementID()
	{
		return _elementID;
	}

	public void setElementID(String elementID)
	{
		this._elementID = elementID;
	}
	
	public String toString()
	{
		return "ElementLocation [_elementID="+_elementID+"]";
	}
	
}
