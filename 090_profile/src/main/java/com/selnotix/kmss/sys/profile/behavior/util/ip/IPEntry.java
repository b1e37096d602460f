/*
 * Holds one IP range, with its start and end addresses, country and area, as plain public strings
 * that start empty.
 */
package com.selnotix.kmss.sys.profile.behavior.util.ip;

/**
 * 用来封装IP包含的信息，IP信息存储格式如下：
 * [IP信息起始]+[国家信息]+[地区信息]+[IP信息结束]
 */
public class IPEntry {
	public String beginIp;
	public String endIp;
	public String country;
	public String area;

	/**
	 * 构造函数
	 */
	public IPEntry() {
		beginIp = endIp = country = area = "";
	}

	/**
	 * 重载toString方法
	 */
	public String toString() {
		return this.area + "  " + this.country + "IP范围:" + this.beginIp + "-"
			+ this.endIp;
	}
}
