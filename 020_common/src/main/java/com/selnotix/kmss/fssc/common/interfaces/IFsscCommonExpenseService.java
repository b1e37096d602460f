/*
 * Declares the expense service. It resolves categories, items, templates and details for an
 * expense, and checks standards and budgets, including checks for the mobile side. It also saves
 * expenses from JSON and lists a user's expenses and to-dos. Most calls take IDs as strings and
 * return net.sf.json objects or maps, and every method declares Exception.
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

public interface IFsscCommonExpenseService {
	
	public List<Object> getExpenseCategoryId(String expenseId) throws Exception;
	
	public Map<String,Object> getExpenseInfo(String expenseId, String expenseCategoryId) throws Exception;
	
	public String getFeeExpenseId(String feeId) throws Exception;
	
	public Boolean isMonthStandardUsed(String reimPersonId, String companyId, Date monthFee, String categoryType) throws Exception;
	
	public List<FsscBaseExpenseItem> getExpenseItemByCategory(String expenseCategoryId, String docCreatorId) throws Exception;
	
	public List<String> saveExpenseFromObject(JSONObject json) throws Exception;
	
	public JSONArray  getMyExpenseList(String userId, String status) throws Exception;
	
	/**
	 * Overload of the call above that has no status argument.
	 */
	public  JSONArray getMyExpenseList(String userId) throws Exception;
	
	public  JSONObject getExpenseById(String expenseId) throws Exception;
	
	public JSONArray getTodoList(List<String> userId) throws Exception;
	
	public  JSONArray getCateList(HttpServletRequest request) throws Exception;
	
	/**
	 * @说明：移动端 获取预算情况
	 * @param expenseInfo
	 * {"reimPersonId":"","companyId":"","expenseMain":[
	 * {"budgetId":"","id":"",
	 * "money":"","expenseItemId":""
	 * "expenseItemPath":"",
	 * "expenseItemName:""}
	 * ]}
	 * @return
	 * @throws Exception
	 */
	public JSONObject checkMobileBudget(JSONObject expenseInfo) throws Exception;
	
	public  JSONObject checkMobileStandard(JSONObject expenseInfo) throws Exception;
	
	public JSONObject checkHasBudget(JSONObject expenseInfo) throws Exception;
	
	public JSONObject  getCategoryInfo(String categoryId) throws Exception;

	public String getFeeTemplateId(String expenseId) throws Exception;
	
	/**
	 * Unlike isMonthStandardUsed, which takes a Date, this check takes its start and end dates as
	 * strings, so callers pass them already formatted.
	 */
	public Boolean isDateStandardUsed(String reimPersonId, String docCreatorId, String startDate, String endDate, String standardId) throws Exception;
	
	public Boolean getExpenseCloseFlag(String templateId) throws Exception;
	
	/**
	 * Returns a new Page. The paging arguments pageno and rowsize arrive as strings, alongside the
	 * request, the sort order, wfKey and the two condition arguments.
	 */
	public Page getExpenseCategoryHql(HttpServletRequest request,String orderBy, String pageno, String rowsize,
			String wfKey, List<String> orhqlInfo, String andInfo) throws Exception;

}
