/*
 * Declares a bank service with six calls. Two read data: sign-in information for reconciliation
 * and a switch configuration. Two send payments, one to public accounts and one to private
 * accounts. Two query the status of each kind of payment. Every pay and query call takes a JSON
 * request body plus a string map named bocMap and returns a JSON result. The query comments expect
 * the request body to carry an appSeqId.
 */
package com.selnotix.kmss.fssc.common.interfaces;

import java.util.Map;

import net.sf.json.JSONObject;

/**
 * Neither pay method declares a checked exception, so an implementation can report failure only
 * inside the returned JSONObject or through an unchecked exception. Sign-in, switch lookup and
 * both queries may throw Exception.
 */
public interface IFsscCommonBocService {
	

	/***************************************************************************************************************************
	 *
	 * 功能描述：云对账—获取中行总支行商户对应的签到信息接口
	 * URL：http://ip:port/api/bocsit/getSignIn
	 * 
	 * 请求参数：
	 * {
	 * "totalId": “99999991”
	 * }
	 * 响应参数：
	 * {
	 * "shuhuId": [“99999992”, “99999993”],
	 * "code": “01”
	 * }
	 * 备注：通过本方法，返回对账所需的商户签到信息
	 * 	对账流程参考签到交易流程，对账方法内需要制定区别不同总支行作为总商户的会计、结算规则，
	 * 	如：总支行与集团总部数据隔离那么总支行作为主商户时我们只需要中行总账户信息，该账户就是他们的签到信息
	 * 
	 * @return
	 ****************************************************************************************************************************/	
	public Map<String, String> getSignIn() throws Exception;

	/**
	 * 开关配置
	 */
	public Map<String, String> getBocSwitchList() throws Exception;
	
	/***************************************************************************************************************************
	 *  企业对公代付
	 *  URL：http://ip:port/api/bocvcs/pay/publicToB
	 * @param jsonObject
	 * @return
	 ****************************************************************************************************************************/		
	public JSONObject payPublicToBoc(JSONObject jsonObject, Map<String, String> bocMap);
	
	/***************************************************************************************************************************
	 *  个人企业代付
	 *  URL：http://ip:port/api/bocvcs/pay/privateToB
	 * @param jsonObject
	 * @return
	 ****************************************************************************************************************************/
	public JSONObject payPrivateToBoc(JSONObject jsonObject, Map<String, String> bocMap);
	
	/***************************************************************************************************************************
	 *  代付交易结果查询
	 *  URL：http://ip:port/api/bocvcs/pay/queryPayStatus
	 * @param jsonObject{"appSeqId": "xxx",}   //p2macn报文上送的AppSeqId
	 * @return
	 ****************************************************************************************************************************/	
	public JSONObject queryPrivateToBoc(JSONObject jsonObject, Map<String, String> bocMap) throws Exception;
	
	/***************************************************************************************************************************
	 *  对公代付交易结果查询
	 *  URL：http://ip:port/api/bocvcs/pay/queryPayStatus
	 * @param jsonObject{"appSeqId": "xxx",}   //p2macn报文上送的AppSeqId
	 * @return
	 ****************************************************************************************************************************/
	public JSONObject queryPublicToBoc(JSONObject jsonObject, Map<String, String> bocMap) throws Exception;
}
