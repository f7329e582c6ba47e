/*
 * Location that points at a scene by ID; setLocation and setSceneId write the same field, so the
 * location text is stored unchanged.
 */
package com.ralvavan.dp.reader.model.locations;

public class SceneLocation extends ReaderLocation
{
	private String _sceneId = null;
	
	
	public SceneLocation(int locationType)
	{
		super(locationType);
	}
	
	@Override
	public void setLocation(String location)
	{
		_sceneId = location;
	}

	public String getSceneId()
	{
		return _sceneId;
	}

	public void setSceneId(String sceneId)
	{
		this._sceneId = sceneId;
	}
	
	public String toString()
	{
		return "SceneLocation [_sceneId="+_sceneId+"]";
	}
}
