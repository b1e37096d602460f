package com.selnotix.kmss.sys.organization.eco;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The part of the organisation a user may see when choosing people: only himself (self), or the
 * show ranges (none: all) less the hide ranges and the hidden sub-trees. A new range limits
 * nothing.
 */
public class AuthOrgRange implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean self;

	private List<SysOrgShowRange> authRanges = new ArrayList<SysOrgShowRange>();

	private List<SysOrgBaseRange> hideRanges = new ArrayList<SysOrgBaseRange>();

	private List<String> subHideHids = new ArrayList<String>();

	public boolean isSelf() {
		return self;
	}

	public void setSelf(boolean self) {
		this.self = self;
	}

	public List<SysOrgShowRange> getAuthRanges() {
		return authRanges;
	}

	public List<SysOrgBaseRange> getHideRanges() {
		return hideRanges;
	}

	public List<String> getSubHideHids() {
		return subHideHids;
	}
}
