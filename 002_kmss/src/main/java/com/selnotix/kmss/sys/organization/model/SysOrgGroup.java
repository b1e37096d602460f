package com.selnotix.kmss.sys.organization.model;

import com.selnotix.kmss.constant.SysOrgConstant;

import java.util.ArrayList;
import java.util.List;

/**
 * A group (fdOrgType 16): a named set of any elements, kept in sys_org_group_element.
 */
public class SysOrgGroup extends SysOrgElement {

	private List hbmMembers = new ArrayList();

	public SysOrgGroup() {
		super();
		setFdOrgType(SysOrgConstant.ORG_TYPE_GROUP);
	}

	public List getHbmMembers() {
		return hbmMembers;
	}

	public void setHbmMembers(List hbmMembers) {
		this.hbmMembers = hbmMembers;
	}

	public List getFdMembers() {
		return getHbmMembers();
	}
}
