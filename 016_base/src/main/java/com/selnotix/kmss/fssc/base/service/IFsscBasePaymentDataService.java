package com.selnotix.kmss.fssc.base.service;

import com.selnotix.kmss.fssc.base.model.FsscBasePayment;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONObject;

/**
 * Payment request data hooks, outside the business service hierarchy, so there are no enable,
 * import or export operations; checkMoney takes and returns error text.
 */
public interface IFsscBasePaymentDataService {
	/**
	 * 请款-数据初始化
	 * 
	 * @param request
	 * @param payment
	 * @param mainId
	 *            主表ID
	 * @throws Exception
	 */
	void initPaymentData(HttpServletRequest request, FsscBasePayment payment,
			String mainId) throws Exception;

	/**
	 * 请款-金额校验
	 * 
	 * @param errorInfo
	 * @param data
	 * @return
	 * @throws Exception
	 */
	String checkMoney(String errorInfo, JSONObject data) throws Exception;

	/**
	 * 请款-处理Payment数据
	 * 
	 * @param mainId
	 *            业务模块表ID
	 * @return
	 * @throws Exception
	 */
    JSONObject updatePyament(String mainId, String str) throws Exception;

}
