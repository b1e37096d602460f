/*
 * Holds the role aliases a module grants each of the three administrator kinds, plus the roles
 * removed under tripartite management, each kept as one delimited string. combine merges another
 * declaration for the same module into this object field by field.
 */
package com.selnotix.kmss.sys.config.design;

import com.selnotix.kmss.util.StringUtil;

import java.io.Serializable;

/**
 * 模块的三员角色配置：各类管理员可用的角色别名（以逗号或分号分隔）
 */
public class SysCfgRoleType implements Serializable {

	/**
	 * 系统管理员的角色
	 */
	private String sysadmin;

	/**
	 * 安全管理员的角色
	 */
	private String security;

	/**
	 * 审计管理员的角色
	 */
	private String auditor;

	/**
	 * 三员管理时删除的角色
	 */
	private String useless;

	public String getSysadmin() {
		return sysadmin;
	}

	public void setSysadmin(String sysadmin) {
		this.sysadmin = sysadmin;
	}

	public String getSecurity() {
		return security;
	}

	public void setSecurity(String security) {
		this.security = security;
	}

	public String getAuditor() {
		return auditor;
	}

	public void setAuditor(String auditor) {
		this.auditor = auditor;
	}

	public String getUseless() {
		return useless;
	}

	public void setUseless(String useless) {
		this.useless = useless;
	}

	/**
	 * 合并另一处（同一模块的其它design.xml）声明的角色，以分号连接
	 */
	public void combine(SysCfgRoleType other) {
		// A null other leaves all four fields unchanged. Otherwise each field is joined with the
		// other's value through StringUtil.linkString, and this object is changed in place.
		if (other == null) {
			return;
		}
		sysadmin = StringUtil.linkString(sysadmin, ";", other.getSysadmin());
		security = StringUtil.linkString(security, ";", other.getSecurity());
		auditor = StringUtil.linkString(auditor, ";", other.getAuditor());
		useless = StringUtil.linkString(useless, ";", other.getUseless());
	}

}
