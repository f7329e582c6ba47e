package com.ralvavan.dp.reader.model;

import java.io.Serializable;

/**
 * Where an element's content comes from: a file, a folder or a URL.
 */
public class FileSource implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Absolute path for File and Folder, the URL for URL. */
	private String _absoluteFilePath;
	/** Path relative to the document folder. */
	private String _relativePath;
	private Constants.FileSourceType _type = Constants.FileSourceType.File;

	public String getAbsoluteFilePath() {
		return _absoluteFilePath;
	}

	public void setAbsoluteFilePath(String absoluteFilePath) {
		_absoluteFilePath = absoluteFilePath;
	}

	public String getRelativePath() {
		return _relativePath;
	}

	public void setRelativePath(String relativePath) {
		_relativePath = relativePath;
	}

	public Constants.FileSourceType getType() {
		return _type;
	}

	public void setType(Constants.FileSourceType type) {
		_type = type;
	}
}
