/*
 * Location given as section, spread and page numbers, set either field by field or by parsing one
 * slash-separated string in setLocation.
 */
package com.ralvavan.dp.reader.model.locations;

public class PagePositionLocation extends ReaderLocation
{
	private int _numSection;
	private int _numSpread;
	private int _numPage;
	
	public PagePositionLocation(int locationType)
	{
		super(locationType);
	}

	@Override
	public void setLocation(String location)
	{
		// A null location leaves all three numbers as they were, which is 0 on a new instance.
		if (location != null)
		{
			// Expects "section/spread/page", so "1/4/2" gives section 1, spread 4 and page 2.
			// Fewer than three parts throws ArrayIndexOutOfBoundsException, a non-number throws
			// NumberFormatException, and extra parts are ignored.
			String[] locationParams = location.split("/");

			_numSection = Integer.parseInt(locationParams[0]);
			_numSpread = Integer.parseInt(locationParams[1]);
			_numPage = Integer.parseInt(locationParams[2]);
		}
	}
	public int getNumSection()
	{
		return _numSection;
	}

	public void setNumSection(int numSection)
	{
		this._numSection = numSection;
	}

	public int getNumSpread()
	{
		return _numSpread;
	}

	public void setNumSpread(int numSpread)
	{
		this._numSpread = numSpread;
	}

	public int getNumPage()
	{
		return _numPage;
	}

	public void setNumPage(int numPage)
	{
		this._numPage = numPage;
	}
	
	public String toString()
	{
		return "PagePositionLocation [numSection="+_numSection +", numSpread="+_numSpread+", numPage="+_numPage+"]";
	}


}
