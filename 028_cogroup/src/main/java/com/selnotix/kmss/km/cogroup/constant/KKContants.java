/*
 * Holds the serverj endpoint paths, which are relative to the configured inner domain, and the
 * keys looked up through ICogroupConfigService.
 */
package com.selnotix.kmss.km.cogroup.constant;

public class KKContants {
	/**
	 * 创建业务群组api
	 */
	public static final String KK_CREATE_BIZ_GROUP_API = "serverj/group/createBizGroup.ajax";

	/**
	 * These three keys are read through getValuebyKey; the action uses them to build request URLs
	 * and signed headers.
	 */
	public static final String KK_INNER_DOMAIN = "innerDomain";
	public static final String KK_SERVERJ_AUTHID = "serverjAuthId";
	public static final String KK_SERERRJ_AUTHKEY = "sererrjAuthKey";
	/**
	 * 经过业务类型及业务ID获取群id,并判断群组是否存在
	 */
	public static final String KK_SERVERJ_GET_GROUP_INFOBYBIZ = "serverj/group/getGroupInfoByBiz.ajax";

	/**
	 * 获取群组最近消息记录url
	 */
	public static final String KK_SERVERJ_GET_GROUP_MESSAGE = "serverj/group/getGroupMessagePage.ajax";
}
