/*
 * Kinds of personal-link entries, each carrying the hyphenated string form returned by getType.
 * For example, SETTING_HOME gives "setting-home".
 */
package com.selnotix.kmss.sys.person.interfaces;

public enum LinkType {
	/**
	 * 设置
	 */
	SETTING("setting"),

	/**
	 * 设置-个人信息
	 */
	SETTING_INFO("setting-info"),

	/**
	 * 设置-主页设置
	 */
	SETTING_HOME("setting-home"),

	/**
	 * 设置-工作流
	 */
	SETTING_LBPM("setting-lbpm"),

	/**
	 * 快捷方式
	 */
	SHORTCUT("shortcut"),

	/**
	 * 热门链接
	 */
	HOTLINK("hotlink"),

	/**
	 * 首页导航
	 */
	HOME_NAV("home-nav"),
	/**
	 * 个人中心导航 zone-nav
	 */
	ZONE_NAV("zone-nav");

	private LinkType(final String type) {
		this.type = type;
	}

	private final String type;

	public String getType() {
		return this.type;
	}
}
