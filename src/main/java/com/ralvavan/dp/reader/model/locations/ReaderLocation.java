/*
 * Base type for a location inside a publication, carrying only an int location type. The static
 * factory turns a type-code string into the matching subclass. Callers then pass the location text
 * to setLocation, which each subclass overrides to store or parse it.
 */
package com.ralvavan.dp.reader.model.locations;

import java.io.Serializable;

/**
 * define a location inside publication
 */
public class ReaderLocation implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	public static final int LOCATION_TYPE_PAGE_POSITION = 0;
	public static final int LOCATION_TYPE_ANCHOR = 1;
	public static final int LOCATION_TYPE_SCENE = 2;
	public static final int LOCATION_TYPE_ELEMENT = 3;
	
	private int _locationType = LOCATION_TYPE_PAGE_POSITION;
	
	public ReaderLocation(int locationType)
	{
		_locationType = locationType;
	}
	
	public static ReaderLocation createReaderLocation(String name)
	{
		// Stays -1 when name does not parse as an integer, including null, so such input reaches
		// the default case.
		int neededType = -1;
		try
		{
			neededType = Integer.parseInt(name);
		}
		catch (NumberFormatException ignored){}
		
		ReaderLocation result;
		
		switch (neededType)
		{
			case LOCATION_TYPE_PAGE_POSITION : 
				result = new PagePositionLocation(neededType);				
				break;
			case LOCATION_TYPE_ANCHOR : 
				result = new AnchorLocation(neededType);
				break;
			case LOCATION_TYPE_SCENE : 
				result = new SceneLocation(neededType);
				break;
			case LOCATION_TYPE_ELEMENT : 
				result = new ElementLocation(neededType);
				break;
			// Unknown codes and -1 yield a plain ReaderLocation whose setLocation ignores its
			// input; "7" gives type 7, while "2" gives a SceneLocation.
			default :
				result = new ReaderLocation(neededType);				
				break;
		}
		return result;
	}
	
	/**
	 * Does nothing here; subclasses override it to keep the location text.
	 */
	public void setLocation(String location)
	{		
	}
	

	public int getLocationType()
	{
		return _locationType;
	}
}
