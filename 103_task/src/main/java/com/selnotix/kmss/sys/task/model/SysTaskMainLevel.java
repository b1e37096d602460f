/*
 * Config entry for the task level setting. The constructor defaults fdLevel to "3" when it is
 * empty and writes it back, and two methods give the edit page and description used by the config
 * screen.
 */
package com.selnotix.kmss.sys.task.model;

import com.selnotix.kmss.sys.appconfig.model.BaseAppConfig;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

/**
 * 任务级别配置
 */
public class SysTaskMainLevel extends BaseAppConfig {
	
	public SysTaskMainLevel()  throws Exception {		
		String fdLevel = super.getValue("fdLevel");
		if (StringUtil.isNull(fdLevel)) {
			fdLevel = "3";	//默认配置 为任务级别：公司级、部门级、个人级（即选中了）
		}
		super.setValue("fdLevel", fdLevel);
	}
	public String getJSPUrl() {
		return "/sys/task/sysTaskMainLevelCfg_edit.jsp";
	}
	public String getModelDesc() {
		return ResourceUtil.getString("sys-task:tree.task.level.set");
	}	

	
}
