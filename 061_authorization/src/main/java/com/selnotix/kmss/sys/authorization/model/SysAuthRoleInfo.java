/*
 * Plain mutable holder of four strings for display. It has no equals or hashCode, so two objects
 * for the same role count as different in a set.
 */
package com.selnotix.kmss.sys.authorization.model;

/**
 * 场所迁移时展示的一条角色信息：角色ID、名称、访问路径与说明。
 */
public class SysAuthRoleInfo {

	/**
	 * The role's id. Nothing here checks that it names an existing role.
	 */
	private String fdId;

	private String fdName;

	/**
	 * 角色的访问路径
	 */
	private String fdPath;

	/**
	 * 说明，如继承的角色
	 */
	private String desc;

	public String getFdId() {
		return fdId;
	}

	public void setFdId(String fdId) {
		this.fdId = fdId;
	}

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public String getFdPath() {
		return fdPath;
	}

	public void setFdPath(String fdPath) {
		this.fdPath = fdPath;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
