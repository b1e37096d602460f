package com.selnotix.kmss.sys.log.common;

import com.sunbor.web.tag.Page;

/**
 * A page of log search results that also carries the scroll id of a scrolled search, so the next
 * batch can be asked for.
 */
public class PageLogExtend extends Page {

	private static final long serialVersionUID = 1L;

	private String scrollId;

	public String getScrollId() {
		return scrollId;
	}

	public void setScrollId(String scrollId) {
		this.scrollId = scrollId;
	}
}
