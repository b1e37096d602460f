package com.selnotix.kmss.third.ftsearch.facet.schema;

import com.selnotix.kmss.third.ftsearch.core.AbstractDTO;

/**
 * A range of a facet field in the schema: from and to, null leaving that end open.
 */
public class RangeItem extends AbstractDTO {

	private static final long serialVersionUID = 1L;

	private String from;

	private String to;

	public RangeItem() {
	}

	public RangeItem(String from, String to) {
		this.from = from;
		this.to = to;
	}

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
}
