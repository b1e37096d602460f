package com.selnotix.kmss.sys.organization.model;

/**
 * A role (fdOrgType 32) on a role line: it stands for no one by itself and is resolved against a
 * base element, to the leader fdLevel steps above it (0 the direct leader, see
 * {@link SysOrgElement#getMyLeader(int)}). fdRoleConf is the role line it belongs to.
 */
public class SysOrgRole extends SysOrgElement {

	private SysOrgRoleConf fdRoleConf;

	private Integer fdLevel = 0;

	public SysOrgRole() {
		super();
		setFdOrgType(32);
	}

	public SysOrgRoleConf getFdRoleConf() {
		return fdRoleConf;
	}

	public void setFdRoleConf(SysOrgRoleConf fdRoleConf) {
		this.fdRoleConf = fdRoleConf;
	}

	public Integer getFdLevel() {
		return fdLevel;
	}

	public void setFdLevel(Integer fdLevel) {
		this.fdLevel = fdLevel;
	}
}
