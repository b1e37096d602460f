package com.selnotix.kmss.sys.right.plugin;

/**
 * 控制前台显示头像及名称的重用接口
 * 
 *
 */
public interface IDisplayProvider {

	/**
	 * 根据指定的人员ID，获取显示名称
	 * @param proName
	 * @return
	 */
	String getDisplayLabel(String proName);

}
