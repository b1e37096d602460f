package com.selnotix.kmss.sys.profile.interfaces;

import net.sf.json.JSONArray;

/**********************************************
 * 描述：个人设置页面菜单过滤器接口
 **********************************************/
public interface ISysProfilePluginFilter {

	/******************************************
	 * 功能：过滤菜单信息
	 * 参数：@param sourceList  已获得的所有的菜单信息
	 ******************************************/
	void filter(JSONArray sourceList);


}
