package com.ralvavan.dp.reader.model;

import java.util.HashMap;
import java.util.Map;

/**
 * One reader entry of documentInfo: a way to read the document (PDF, magazine, reflow).
 */
public class Reader {

	private String _id;
	/** "PDF", "reflow", anything else means magazine. */
	private String _type;
	private String _documentFileName;
	/** The raw "orientations" attribute. */
	private String _orientation;
	private boolean _startReader;
	/** TOC path relative to the document folder. */
	private String _toc;
	private final Map<Integer, String> _profiles = new HashMap<Integer, String>();
	/** Per target reader id: source scene id to target file. */
	private final Map<String, Map<String, String>> _links = new HashMap<String, Map<String, String>>();

	public String getId() {
		return _id;
	}

	public void setId(String id) {
		_id = id;
	}

	public String getType() {
		return _type;
	}

	public void setType(String type) {
		_type = type;
	}

	public String getDocumentFileName() {
		return _documentFileName;
	}

	public void setDocumentFileName(String documentFileName) {
		_documentFileName = documentFileName;
	}

	public void setOrientation(String orientation) {
		_orientation = orientation;
	}

	public boolean isStartReader() {
		return _startReader;
	}

	public void setStartReader(boolean startReader) {
		_startReader = startReader;
	}

	public String getToc() {
		return _toc;
	}

	public void setToc(String toc) {
		_toc = toc;
	}

	public void addProfile(int id, String name) {
		_profiles.put(id, name);
	}

	public void addLinks(String targetReaderId, Map<String, String> links) {
		_links.put(targetReaderId, links);
	}

	/** @return the links to the target reader, or null when there are none */
	public Map<String, String> getLinks(String targetReaderId) {
		return _links.get(targetReaderId);
	}
}
