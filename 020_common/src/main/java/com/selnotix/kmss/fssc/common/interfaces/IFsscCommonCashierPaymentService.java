package com.selnotix.kmss.fssc.common.interfaces;

import java.util.Map;

/**
 * @describe 网银支付
 *
 */
public interface IFsscCommonCashierPaymentService {
	/**
	 * Returns string values, while the detail and list lookups below return Object values.
	 */
	public  Map<String,String> addOrUpdate(Map<String,Object> mapInfo) throws Exception;
	
	public  Map<String,String> getUrl(Map<String,Object> map) throws Exception;
	
	public  Map<String,String> updatePaymentStatus(Map<String,Object> map) throws Exception;
	
	/**
	 * Takes a String map, unlike the Object maps that the other lookups accept.
	 */
	public  Map<String,Object> getPaymentDetailInfo(Map<String,String> map) throws Exception;
	
	/**
	 * @describe 账号参数
	 * @param map
	 * @return
	 * @throws Exception
	 */
	public  Map<String,Object> getFsscBaseAccountsComList(Map<String,Object> map) throws Exception;
	
	/**
	 * @describe 金额参数
	 * @param map
	 * @return
	 * @throws Exception
	 */
	public  Map<String,Object> getFdTotalMoney(Map<String,Object> map) throws Exception;
	
	/**
	 * @describe 是否生成网银导入
	 * @param map
	 * @return
	 * @throws Exception
	 */
	public  Map<String,Object> isCreatePayment(Map<String,String> map) throws Exception;
	
	/**
	 * @describe 网银导入
	 * @param map
	 * @return
	 * @throws Exception
	 */
	public  Map<String,Object> getFsscBaseCashierPaymentList(Map<String,Object> map) throws Exception;
	
	/**
	 * @describe 获取付款给第三方
	 * @param requestUrl
	 * @param targetMap
	 * @return
	 * @throws Exception
	 */
	public  Map<String,Object> getPaymentBank(String requestUrl,Object targetMap) throws Exception;

	/**
	 * @describe 获取付款给第三方
	 * @param map
	 * @return
	 * @throws Exception
	 */
	public  Map<String,Object> paymentToBank(Map<String,String> map) throws Exception;

	public boolean checkHasCashier(String fdModelId) throws Exception;
}
