/*
 * Plain holder of three strings, a run number and two platform domains, with getters and setters.
 * Unlike the config models, it has no base class, store or form mapping, and every field starts
 * null.
 */
package com.selnotix.kmss.third.ywork.model;

public class YworkMainConfigTempModule {
	// 初始化流水号
	private String yworkRuningNum;
	// 后台管理平台域名
	private String platFormAdminDomain;
	// API平台域名
	private String platFormApiDomain;

	public String getYworkRuningNum() {
		return yworkRuningNum;
	}

	public void setYworkRuningNum(String yworkRuningNum) {
		this.yworkRuningNum = yworkRuningNum;
	}

	public String getPlatFormAdminDomain() {
		return platFormAdminDomain;
	}

	public void setPlatFormAdminDomain(String platFormAdminDomain) {
		this.platFormAdminDomain = platFormAdminDomain;
	}

	public String getPlatFormApiDomain() {
		return platFormApiDomain;
	}

	public void setPlatFormApiDomain(String platFormApiDomain) {
		this.platFormApiDomain = platFormApiDomain;
	}
}
