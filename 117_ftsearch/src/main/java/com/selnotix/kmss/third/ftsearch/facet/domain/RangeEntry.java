package com.selnotix.kmss.third.ftsearch.facet.domain;

import com.selnotix.kmss.third.ftsearch.core.AbstractDTO;

/**
 * One range of a range facet: its name and bounds (null leaves that end open); by default from
 * is included and to is not.
 */
public class RangeEntry extends AbstractDTO {

	private static final long serialVersionUID = 1L;

	private String name;

	private String from;

	private String to;

	private boolean includeFrom = true;

	private boolean includeTo = false;

	public RangeEntry() {
	}

	public RangeEntry(String from, String to) {
		this.from = from;
		this.to = to;
	}

	public RangeEntry(String name, String from, String to, boolean includeFrom,
			boolean includeTo) {
		this.name = name;
		this.from = from;
		this.to = to;
		this.includeFrom = includeFrom;
		this.includeTo = includeTo;
	}

	public String getName() {
		return name;
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	public boolean isIncludeFrom() {
		return includeFrom;
	}

	public boolean isIncludeTo() {
		return includeTo;
	}
}
