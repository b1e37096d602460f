package com.selnotix.kmss.fssc.common.interfaces;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 资金管理系统（CBS）接口，由对接模块实现
 */
public interface IFsscCommonCbsService {

	/**
	 * 城市名称对应的省份编码
	 */
	String getProvinceByCity(String cityName) throws Exception;

	/**
	 * 提交付款，返回提交结果
	 */
	JSONObject paymentToCbs(JSONArray payments) throws Exception;

	/**
	 * 查询付款状态，每笔一个结果
	 */
	JSONArray queryPaymentStatus(JSONArray payments) throws Exception;
}
