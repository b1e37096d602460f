/*
 * Declares the fee service. It covers fee details and templates, paged fee lists, fee ledger
 * records, budget and standard checks, saving fees from JSON, user lists and to-dos, and closing a
 * fee. Ledger rows go in as a JSONArray through addFsscFeeLedger and updateFsscFeeLedger.
 * deleteFeeLedgerByModel removes them by model name and id.
 */
package com.selnotix.kmss.fssc.common.interfaces;

import com.selnotix.kmss.fssc.base.model.FsscBaseExpenseItem;
import com.sunbor.web.tag.Page;

import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public interface IFsscCommonFeeService {
	
	public Map<String,Object> getFeeInfo(String feeId) throws Exception;
	
	/**
	 * Both paging methods here return void, so any result can reach the caller only through the
	 * Page argument.
	 */
	public void getFeeTemplatePage(Page page,String templateId) throws Exception;
	
	public void getFeePage(Page page,Map<String,String> map) throws Exception;
	
	public JSONObject getFeeLedgerData(JSONObject json) throws Exception;
	
	public JSONObject updateFsscFeeLedger(JSONArray jsonarray) throws Exception;
	
	public void deleteFeeLedgerByModel(String modelName, String modelId) throws Exception;
	
	public JSONObject updateFsscFeeBudget(String feeId,String templateId) throws Exception;
	
	/**
	 * This method creates and returns its own Page from a map. The next one takes a Page and also
	 * returns one.
	 */
	public Page getFeePageByLoan(Map<String,Object> json) throws Exception;

	public Page getFeePageByCondition(Page page, Map<String,Object> json) throws Exception;
	
	public JSONObject getFeeTotalMoney(JSONObject json) throws Exception;

	/**
	 * Shares its name with the expense service check, but takes its arguments in a different
	 * order: company, creator, month, then expense person.
	 */
	public Boolean isMonthStandardUsed(String companyId, String docCreator, Date monthFee, String expensePersonId) throws Exception;
	
	public List<FsscBaseExpenseItem> getExpenseItemByCategory(String expenseCategoryId, String docCreatorId) throws Exception;
	
	public JSONObject getFeeInfoById(String feeId) throws Exception;
	
	public void saveFeeFromObject(JSONObject json) throws Exception;
	
	public JSONArray  getFeeList(String userId) throws Exception;
	
	public  JSONObject getFeeById(String feeId) throws Exception;
	
	public JSONArray getTodoList(List<String> userId) throws Exception;
	
	
	public  JSONArray getFeeMain(String userId, String id, String wfkey) throws Exception;
	
	public  JSONArray getCateList(HttpServletRequest request) throws Exception;
	
	public  JSONArray getFormData(String fdFeeId) throws Exception;
	
	/**
	 * @说明：移动端 获取预算情况
	 * @param feeInfo
	 * {"reimPersonId":"","companyId":"","feeMain":[
	 * {"budgetId":"","id":"",
	 * "money":"","expenseItemId":""
	 * "expenseItemPath":"",
	 * "expenseItemName:""}
	 * ]}
	 * @return
	 * @throws Exception
	 */
	public JSONObject checkMobileBudget(JSONObject feeInfo) throws Exception;
	
	public  JSONObject checkMobileStandard(JSONObject feeInfo) throws Exception;
	
	public JSONObject checkHasBudget(JSONObject feeInfo) throws Exception;
	
	/**
	 * Returns nothing, so a failure can surface only as an exception.
	 */
	public void updateCloseFee(String feeId) throws Exception;
	
	/**
	 * 前台获取表单字段
	 * @param request
	 * @return
	 */
	public Map getFormFields(HttpServletRequest request) throws Exception;
	
	public JSONObject addFsscFeeLedger(JSONArray jsonarray) throws Exception;
	
}
