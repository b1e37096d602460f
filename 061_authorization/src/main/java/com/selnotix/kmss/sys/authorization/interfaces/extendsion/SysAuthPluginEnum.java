/*
 * Registry of authorization plugins that pairs each item key with one plugin instance. Each
 * instance is created once, when the enum loads, and is shared by every caller.
 */
package com.selnotix.kmss.sys.authorization.interfaces.extendsion;

import com.selnotix.kmss.sys.authorization.interfaces.extendsion.impl.SysRoleOperationItem;

public enum SysAuthPluginEnum {

	/**
	 * The single SysRoleOperationItem lives as long as the enum, so every init call made through
	 * getSysAuthorizationPlugin fills the same itemMap.
	 */
	ROLE_OPERATION("roleOperation", new SysRoleOperationItem());

	private String item;

	private ISysAuthorizationPlugin sysAuthorizationPlugin;

	SysAuthPluginEnum(String item, ISysAuthorizationPlugin sysAuthorizationPlugin) {
		this.item = item;
		this.sysAuthorizationPlugin = sysAuthorizationPlugin;
	}

	public String getItem() {
		return this.item;
	}

	public ISysAuthorizationPlugin getSysAuthorizationPlugin() {
		return this.sysAuthorizationPlugin;
	}


}
