package com.selnotix.kmss.eop.basedata.service;

import com.selnotix.kmss.common.service.IBaseService;

import net.sf.json.JSONObject;

/**
 * 基础数据：参数开关
 */
public interface IEopBasedataSwitchService extends IBaseService {

	/**
	 * 启用的银企直连（result 为启用的银行，分号分隔）
	 */
	JSONObject bankOpenOrClose() throws Exception;
}
