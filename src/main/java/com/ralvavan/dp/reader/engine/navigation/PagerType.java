/*
 * Kind of a Pager; a new Pager starts as PagerPages.
 */
package com.ralvavan.dp.reader.engine.navigation;

public enum PagerType {
	PagerArticle, PagerPages
}
