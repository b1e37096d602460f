/*
 * Wraps one bookmark-start element from a Word paragraph and exposes its name.
 */
package com.selnotix.kmss.sys.attachment.integrate.wps.util;

import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTBookmark;

/**
 * A bookmark of a Word document.
 */
public class BookMark {

	private final CTBookmark ctBookmark;

	public BookMark(CTBookmark ctBookmark) {
		this.ctBookmark = ctBookmark;
	}

	/**
	 * Reads the name from the wrapped element on each call; nothing is cached.
	 */
	public String getBookmarkName() {
		return ctBookmark.getName();
	}
}
