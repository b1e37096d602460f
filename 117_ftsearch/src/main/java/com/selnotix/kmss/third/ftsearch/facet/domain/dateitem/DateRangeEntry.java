package com.selnotix.kmss.third.ftsearch.facet.domain.dateitem;

import java.util.Date;

/**
 * A period of a date facet: its name and bounds (null leaves that end open).
 */
public class DateRangeEntry {

	private String name;

	private final Date from;

	private final Date to;

	private final boolean includeFrom;

	private final boolean includeTo;

	/** Both bounds included. */
	public DateRangeEntry(Date from, Date to) {
		this(from, to, true, true);
	}

	public DateRangeEntry(Date from, Date to, boolean includeFrom, boolean includeTo) {
		this.from = from;
		this.to = to;
		this.includeFrom = includeFrom;
		this.includeTo = includeTo;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Date getFrom() {
		return from;
	}

	public Date getTo() {
		return to;
	}

	public boolean isIncludeFrom() {
		return includeFrom;
	}

	public boolean isIncludeTo() {
		return includeTo;
	}
}
