/*
 * Singleton holding the OAS and area-sync settings. They are read from the kmss config once, when
 * the class initializes, and getInstance always returns that object.
 */
package com.selnotix.kmss.sys.authorization.util;

import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

/**
 * 配置中心
 * 
 */
public class OASConfig {

	/**
	 * Boolean.valueOf is true only for "true", ignoring case, so a missing key gives false.
	 */
	public boolean isOASEnabled = Boolean
			.valueOf(ResourceUtil.getKmssConfigString("kmss.oas.enabled"));

	/**
	 * 组织同步类型
	 */
	public int orgSyncType;

	/**
	 * 需要同步的部门层级
	 */
	public int deptSyncLevel;

	/**
	 * 是否需要同步管理员账号
	 */
	public boolean isAdminSync;

	/**
	 * 是否直接切换到新域
	 */
	public boolean isDirectUserSwitch;

	private static OASConfig config = new OASConfig();

	public static OASConfig getInstance() {
		return config;
	}

	private OASConfig() {
		String type = ResourceUtil.getKmssConfigString("kmss.sync.area.org");
		// A missing key leaves orgSyncType or deptSyncLevel at 0. Non-numeric text throws during
		// class initialization.
		if (StringUtil.isNotNull(type)) {
			this.orgSyncType = Integer.parseInt(type);
		}
		String level = ResourceUtil.getKmssConfigString("kmss.sync.area.dept");
		if (StringUtil.isNotNull(level)) {
			this.deptSyncLevel = Integer.parseInt(level);
		}
		this.isAdminSync = Boolean.valueOf(ResourceUtil
				.getKmssConfigString("kmss.sync.area.admin"));

		this.isDirectUserSwitch = Boolean.valueOf(ResourceUtil
				.getKmssConfigString("kmss.sync.area.visitor"));
	}
}
