package com.selnotix.kmss.third.ftsearch.core;

/**
 * A search on a field for a text.
 */
public class NormalSearchField extends SearchField {

	private String text;

	private static final long serialVersionUID = 1L;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
