package com.selnotix.kmss.fssc.common.interfaces;

import net.sf.json.JSONObject;

/**
 * 信用积分接口，由信用模块实现
 */
public interface IFsscCommonCreditService {

	/**
	 * 记录一次信用扣分
	 */
	void addCreditSubtract(JSONObject params) throws Exception;
}
