package com.selnotix.kmss.fssc.common.interfaces;

import net.sf.json.JSONObject;

/**
 * 招商银行国际版银企直连接口，由对接模块实现：参数及返回值为银行报文的JSON形式
 */
public interface IFsscCommonCmbIntService {

	/** 默认业务模式 */
	JSONObject getDefaultBusModel(String busCode) throws Exception;

	/** 交易代码 */
	JSONObject getTransCode(JSONObject params) throws Exception;

	/** 对公付款 */
	JSONObject payCmbIntBankToPublic(JSONObject params) throws Exception;

	/** 批量对公付款 */
	JSONObject batchPayCmbIntBankToPublic(JSONObject params) throws Exception;

	/** 对私代发 */
	JSONObject payCmbIntBankToPrivate(JSONObject params) throws Exception;

	/** 查询对公付款状态 */
	JSONObject queryPubPayStatuts(JSONObject params) throws Exception;

	/** 查询批量对公付款状态 */
	JSONObject queryPublicsPayStatus(JSONObject params) throws Exception;

	/** 查询对私代发状态 */
	JSONObject queryPriPayStatuts(JSONObject params) throws Exception;

	/** 查询批量对私代发状态 */
	JSONObject queryPrivatesPayStatus(JSONObject params) throws Exception;
}
