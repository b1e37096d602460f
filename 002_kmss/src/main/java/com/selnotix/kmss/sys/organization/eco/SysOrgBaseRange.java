package com.selnotix.kmss.sys.organization.eco;

import java.io.Serializable;

/**
 * A part of the organisation: the subtree under the element with the given hierarchy id.
 */
public class SysOrgBaseRange implements Serializable {

	private static final long serialVersionUID = 1L;

	private String fdHierarchyId;

	public SysOrgBaseRange(String fdHierarchyId) {
		this.fdHierarchyId = fdHierarchyId;
	}

	public String getFdHierarchyId() {
		return fdHierarchyId;
	}
}
