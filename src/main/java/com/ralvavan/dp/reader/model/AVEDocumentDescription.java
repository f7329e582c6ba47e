/*
 * Mutable holder of a document's publication metadata strings, each written through its own
 * setter; every field stays null until it is set.
 */
package com.ralvavan.dp.reader.model;

/**
 * The publication data of documentInfo's document element.
 */
public class AVEDocumentDescription {

	private String _title;
	/**
	 * Stored as given; nothing here resolves it against the document folder.
	 */
	private String _coverPath;
	private String _author;
	private String _bookID;
	private String _publisher;
	private String _creator;
	private String _freeText;

	public void setTitle(String title) {
		_title = title;
	}

	public void setCoverPath(String coverPath) {
		_coverPath = coverPath;
	}

	public void setAuthor(String author) {
		_author = author;
	}

	public void setBookID(String bookID) {
		_bookID = bookID;
	}

	public void setPublisher(String publisher) {
		_publisher = publisher;
	}

	public void setCreator(String creator) {
		_creator = creator;
	}

	public void setFreeText(String freeText) {
		_freeText = freeText;
	}
}
