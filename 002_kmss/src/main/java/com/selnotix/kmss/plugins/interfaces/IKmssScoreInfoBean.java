package com.selnotix.kmss.plugins.interfaces;

/**
 * 积分信息接口
 */
public interface IKmssScoreInfoBean {

	/**
	 * 类型
	 */
	public String getScoreInfoTitle();

	/**
	 * 关键字
	 */
	public String getScoreInfoValue(String svalue);

	/**
	 * 链接地址
	 */
	public String getScoreInfoLink(String svalue);

}
