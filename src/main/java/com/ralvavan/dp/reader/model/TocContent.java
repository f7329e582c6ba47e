package com.ralvavan.dp.reader.model;

import com.ralvavan.dp.reader.model.locations.ReaderLocation;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * One node of a table of contents; children form a tree kept in insertion order.
 */
public class TocContent {
	
	private String _title;
	private String _subTitle;
	private String _author;
	private String _preview;
	private ReaderLocation _location;
	private List<TocContent> _children = new ArrayList<TocContent>();
	private String _filePath;
	private Random _randomChild = new Random();
	
	public TocContent(final String filePath) {
		_filePath = filePath;
	}
	
	public String getTitle() {
		return _title;
	}
	
	public void setTitle(final String title) {
		_title = title;
	}
	
	public String getSubTitle() {
		return _subTitle;
	}
	
	public void setSubTitle(final String subTitle) {
		_subTitle = subTitle;
	}
	
	public String getAuthor() {
		return _author;
	}
	
	public void setAuthor(final String author) {
		_author = author;
	}
	
	public String getPreview() {
		return _preview;
	}
	
	public void setPreview(final String preview) {
		_preview = preview;
	}
	
	/**
	 * locationType picks the ReaderLocation subclass before the location string is set on it.
	 */
	public void setReaderLocation(final String readerLocation, final String locationType){
		_location = ReaderLocation.createReaderLocation(locationType);
		_location.setLocation(readerLocation);
	}
	
	public void addChildToc(final TocContent toc){
		_children.add(toc);
	}
	
	/**
	 * Depth-first, this node before its children in order; returns the first node whose title
	 * equals childTitle, or null. Every visited node must have a title.
	 */
	public TocContent getChild(final String childTitle) {
		TocContent result = null;
		
		if (getTitle().equals(childTitle)) {
			result = this;
		} else {
			int i = 0;
			while (i < _children.size() && result == null) {
				// if child is found then return else continue the loop.
				result = _children.get(i).getChild(childTitle);
				i++;
			}
		}
		return result;
	}
	
	/**
	 * Returns the live list; changing it changes this tree.
	 */
	public List<TocContent> getChildren(){
		return _children;
	}

	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();
		for (final TocContent t: _children) {
			result.append("\n"+t.toString());
		}
		return "TocContent [title=" + _title + ", _childs=\n" + result + "]";
	}
	
	/**
	 * A leaf returns its own location. A titled node with children returns its own location half
	 * the time, otherwise recurses into a uniformly chosen child; an untitled node always
	 * recurses.
	 */
	public ReaderLocation getRandomLocation() {
		if (_children != null && _children.size() == 0) {
			return _location;
		} else {
			if (_title != null && _randomChild.nextInt(2) == 0) {
				// here we must use a percent of the toc title, _location is already the first location of the first content.
				// so _location is ok, but like sometimes there is a toc with title and child that contain title, we make a choice 
				// between the title and a random child.
				return _location;
			} else {
				int index = _randomChild.nextInt(_children.size());
				return _children.get(index).getRandomLocation();
			}
		}
	}
}
