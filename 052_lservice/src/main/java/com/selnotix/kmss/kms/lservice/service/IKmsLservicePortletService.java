/*
 * Base service contract whose four methods each read the HTTP request and return a JSONObject for
 * a dashboard portlet: prefecture data, my-task parameters, lecturer review parameters and the
 * monthly learning review.
 */
package com.selnotix.kmss.kms.lservice.service;

import com.selnotix.kmss.common.service.IBaseService;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONObject;

public interface IKmsLservicePortletService extends IBaseService {
	/**
	 * 获取仪表盘数据（首页通知公告等）
	 */
	public JSONObject getPrefectureData(HttpServletRequest request) throws Exception;

	/**
	 * 我的待办参数
	 */
	public JSONObject getMyTaskData(HttpServletRequest request) throws Exception;

	/**
	 * 诊断师批阅参数
	 */
	public JSONObject getLecturerTaskData(HttpServletRequest request) throws Exception;

	/**
	 * 学习月度回顾
	 */
	public JSONObject findLearnMonthPreview(HttpServletRequest request) throws Exception;

}
