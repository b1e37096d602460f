/*
 * Contract for budget adjustment documents: lookups by template, company and currency,
 * request-driven checks of the lending and borrowing side that answer with JSON, a check of
 * whether adjusting is allowed, and creation or removal of execution amounts for a named
 * operation.
 */
package com.selnotix.kmss.fssc.budget.service;

import com.selnotix.kmss.fssc.base.model.FsscBaseCompany;
import com.selnotix.kmss.fssc.base.model.FsscBaseExchangeRate;
import com.selnotix.kmss.fssc.budget.model.FsscBudgetAdjustCategory;
import com.selnotix.kmss.fssc.budget.model.FsscBudgetAdjustMain;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONObject;

/**
 * 预算调整
 */
public interface IFsscBudgetAdjustMainService extends IExtendDataService {

	List<FsscBudgetAdjustMain> findByDocTemplate(FsscBudgetAdjustCategory docTemplate) throws Exception;

	List<FsscBudgetAdjustMain> findByFdCompany(FsscBaseCompany fdCompany) throws Exception;

	/**
	 * The currency lookup takes an FsscBaseExchangeRate argument rather than a currency record.
	 */
	List<FsscBudgetAdjustMain> findByFdCurrency(FsscBaseExchangeRate fdCurrency) throws Exception;

	/**
	 * 校验贷方（调出方）可用金额
	 */
	JSONObject checkLendMoney(HttpServletRequest request) throws Exception;

	/**
	 * 校验借方（调入方）预算
	 */
	JSONObject checkBorrowMoney(HttpServletRequest request) throws Exception;

	/**
	 * 按操作（如 publish）生成或删除调整的预算执行数
	 */
	void operationBudget(FsscBudgetAdjustMain fsscBudgetAdjust, String method) throws Exception;

	/**
	 * 是否可以调整
	 */
	boolean checkAdjust(HttpServletRequest request) throws Exception;
}
