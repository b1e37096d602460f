/*
 * Adds a modeling application's home page to the SysConfigs singleton and removes it again, using
 * a url built from the application id.
 */
package com.selnotix.kmss.sys.modeling.base.util;

import com.selnotix.kmss.sys.config.design.SysCfgHomePage;
import com.selnotix.kmss.sys.config.design.SysConfigs;

import java.util.Map;

public class HomePageUtil {
	
	/**
	 * For id "abc" this returns "sys/modeling/main/index.jsp?fdAppId=abc". That string serves as
	 * the url and the url prefix, and removeHomePage looks it up as the map key.
	 */
	public static String getUrlPrefixById(String id) {
		return "sys/modeling/main/index.jsp?fdAppId=" + id;
	}
	
	public static void registerHomePage(String id, String name, String config) {
		SysCfgHomePage homePage = new SysCfgHomePage();
		homePage.setUrl(getUrlPrefixById(id));
		homePage.setUrlPrefix(getUrlPrefixById(id));
		homePage.setConfig(config);
		homePage.setName(name + "(低代码平台)");
		SysConfigs.getInstance().addHomePage(homePage);
	}
	
	public static void removeHomePage(String id) {
		Map homePages = SysConfigs.getInstance().getHomePages();
		String urlPrefix = getUrlPrefixById(id);
		if (homePages.containsKey(urlPrefix)) {
			homePages.remove(urlPrefix);
		}
	}
}
