package com.selnotix.kmss.sys.organization.eco;

/**
 * A part of the organisation a user may see.
 */
public class SysOrgShowRange extends SysOrgBaseRange {

	private static final long serialVersionUID = 1L;

	public SysOrgShowRange(String fdHierarchyId) {
		super(fdHierarchyId);
	}
}
