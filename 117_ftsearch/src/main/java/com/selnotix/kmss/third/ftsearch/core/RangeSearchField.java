package com.selnotix.kmss.third.ftsearch.core;

/**
 * A search on a field for values between two bounds; an empty bound leaves that end open.
 */
public class RangeSearchField extends SearchField {

	private String from;

	private String to;

	private boolean includeLower = true;

	private boolean includeUpper = true;

	private static final long serialVersionUID = 1L;

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public boolean isIncludeLower() {
		return includeLower;
	}

	public void setIncludeLower(boolean includeLower) {
		this.includeLower = includeLower;
	}

	public boolean isIncludeUpper() {
		return includeUpper;
	}

	public void setIncludeUpper(boolean includeUpper) {
		this.includeUpper = includeUpper;
	}
}
