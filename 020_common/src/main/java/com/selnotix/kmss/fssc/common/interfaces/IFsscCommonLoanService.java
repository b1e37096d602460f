package com.selnotix.kmss.fssc.common.interfaces;

import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * getLoanInfo is overloaded. The JSON form carries mobile flow path data, and the two-string form
 * takes a form name and loan id and returns a map.
 */
public interface IFsscCommonLoanService {
	
	/**
	 * 借款申请单 新增预算执行表
	 * @param jsonarray 借款明细json数组
	 * @return true 或 false
	 * @throws Exception
	 */
	public JSONObject add(JSONArray jsonarray) throws Exception;
	
	/**
	 * 借款申请单 驳回删除并新增预算执行
	 * @param json 借款申请单json
	 * @return true 或 false
	 * @throws Exception
	 */
	public JSONObject deleteAdd(JSONObject json) throws Exception;
	
	/**
	 * 借款申请单 删除预算执行表
	 * @param json modelId,modelName
	 * @return true 或 false
	 * @throws Exception
	 */
	public JSONObject delete(JSONObject json) throws Exception;
	
	/**
	 * @说明：移动端传入 flowPath信息过去
	 * @param loanInfo
	 * @return
	 * @throws Exception
	 */
	public JSONObject getLoanInfo(JSONObject loanInfo) throws Exception;

	public Map<String,Object> getLoanFsscBaseAccountsCom(Map<String,Object> json) throws Exception;
	
	public Map<String,Object> getLoanFsscBaseCostCenter(Map<String,Object> json) throws Exception;
	
	public Map<String,Object> getLoanPerson(Map<String,Object> json) throws Exception;
	
	public Map<String,Object> getLoanChargePerson(Map<String,Object> json) throws Exception;

	public Map<String,Object> getLoanInfo(String formName, String loanId) throws Exception;
	
	public String getLoanInfoById(String loanId) throws Exception;
	
	/**
	 * Returns Double values, so a missing key gives null rather than 0.
	 */
	public Map<String, Double> getLoanExecuteDetailControl(String detailId,String fssc) throws Exception;

	public void getLoanPastDayToCredit(String fdSubtractId) throws Exception;

	public Map<String, Object> getHavingWhere(String fdAlertTime);

	public String addOrListAppConfigPersontime() throws Exception;

	public void updateSysAppConfig() throws Exception;
}
