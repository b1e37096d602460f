/*
 * Declares the mobile data endpoints of the expense module as one contract. Every method takes the
 * current HTTP request as its only input, returns a net.sf.json JSONObject and may throw any
 * Exception. Implementations read whatever parameters they need from the request, so the
 * signatures do not show which parameters are required. Callers must put those values in the
 * request and handle failures that are thrown rather than returned. No shared state or call order
 * is declared here.
 */
package com.selnotix.kmss.fssc.mobile.service;

import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONObject;

/**
 * Extends IExtendDataService, so an implementation must also provide every member inherited from
 * it.
 */
public interface IFsscMobileDataService extends IExtendDataService {

	JSONObject getCityData(HttpServletRequest request) throws Exception;
	
	JSONObject getExpenseDetailList(HttpServletRequest request) throws Exception;
	
	JSONObject getEopBasedataCostCenter(HttpServletRequest request) throws Exception;
	
	JSONObject getOrganization(HttpServletRequest request) throws Exception;

	JSONObject getAccountingCompany(HttpServletRequest request) throws Exception;
	
	JSONObject getEopBasedataExpenseItem(HttpServletRequest request) throws Exception;
	
	JSONObject getPersonByNo(HttpServletRequest request) throws Exception;
	
	/**
	 * Write operations such as this one and createExpense share the request-in, JSON-out shape of
	 * the lookups, so the signature alone does not separate reads from writes.
	 */
	JSONObject createExpenseNote(HttpServletRequest request) throws Exception;

	JSONObject createExpense(HttpServletRequest request) throws Exception;
	
	JSONObject getFsscExpenseMain(HttpServletRequest request) throws Exception;

	JSONObject getFsBaseAccount(HttpServletRequest request) throws Exception;
	
	JSONObject getFsscMobileNote(HttpServletRequest request) throws Exception;

	JSONObject getInvoiceList(HttpServletRequest request) throws Exception;
	
	/**
	 * Same name and signature as getInvoiceInfo in IFsscMobileInvoiceService; because the two
	 * interfaces are separate types, a class implementing both satisfies both with one method.
	 */
	JSONObject getInvoiceInfo(HttpServletRequest request) throws Exception;
	
	JSONObject deleteExpenseNote(HttpServletRequest request) throws Exception;

	JSONObject getTodoCount(HttpServletRequest request) throws Exception;
	
	/**
	 * Takes no method name as an argument, so anything that selects the operation to run has to
	 * travel inside the request.
	 */
	JSONObject callMethod(HttpServletRequest request) throws Exception;
	
	JSONObject getPersonByLoinName(HttpServletRequest request) throws Exception;
	
	JSONObject getVehicleData(HttpServletRequest request) throws Exception;
	
	JSONObject getBerthData(HttpServletRequest request) throws Exception;
	// 费用报销单界面的需要的经费申请单接口
	JSONObject getNoteCreateList(HttpServletRequest request) throws Exception;
	//获取费用类别接口
	JSONObject getFeeCateList(HttpServletRequest request) throws Exception;
	//获取费用类别详细接口以及表单字段接口
	JSONObject getFeeFormData(HttpServletRequest request) throws Exception;
	//获取当前用户默认的归属组织
	JSONObject getDefaultOrg(HttpServletRequest request) throws Exception;
	//获取当前用户默认归属组织的公司
	JSONObject getDefaultCompany(HttpServletRequest request) throws Exception;
	//获取用户默认成本中心、
	JSONObject getDefaultCost(HttpServletRequest request) throws Exception;
	//获取默认币种
	JSONObject getDefaultCurrency(HttpServletRequest request) throws Exception;
	//预算检验
	JSONObject checkMobileBudget(HttpServletRequest request) throws Exception;
	//获取费用类别  给费用报销单提供的接口
	JSONObject getExpenseCateList(HttpServletRequest request) throws Exception;
	//预算检验 给费用报销单提供的接口
	JSONObject checkExpenseBudget(HttpServletRequest request) throws Exception;
	//获取费用报销单费用类别对应的字段信息
	JSONObject getExpenseCategoryInfo(HttpServletRequest request) throws Exception;
	// 获取采购单/合同数据接口
	JSONObject getOrderList(HttpServletRequest request) throws Exception;
	// 获取准备金/项目/代办人和对应项目数据接口
	JSONObject getWbsList(HttpServletRequest request) throws Exception;
	//获取供应商含税/不含税金额接口
	JSONObject getInputTax(HttpServletRequest request) throws Exception;
	/**
	 * 根据快速费用单ID查询费用类别的成本中心信息，在费用对公报销单据中根据费用报销单据中的费用明细ID
	 * 获取快速费用单据信息，拿到快速费用单的成本中心
	 * @param request
	 * @return
	 * @throws Exception
	 */
	JSONObject getCostCenterForNote(HttpServletRequest request) throws Exception;

    /**
     * 移动端删除附件接口
     * @param request
     * @return
     * @throws Exception
     */
	JSONObject deleteAtt(HttpServletRequest request) throws Exception;

    /**
     *
     * 移动端删除发票接口
     * @param request
     * @return
     * @throws Exception
     */
    JSONObject deleteInvoice(HttpServletRequest request) throws Exception;

    // 查询类型为非费用化的费用账户类型
    JSONObject getNotExpenseAcount(HttpServletRequest request)  throws Exception;
    JSONObject getExpenseNote(HttpServletRequest request) throws Exception;
	JSONObject getApproval(HttpServletRequest request) throws Exception;
	/**
	 * 根据关键词，查出发票信息，
	 * 返回发票信息+一个是否存在标准
	 */
	JSONObject addInvoiceInfoByQrCode(HttpServletRequest request) throws Exception;

	/**
	 * 台账信息
	 * @param request
	 * @return
	 */
	JSONObject getExpenseMainList(HttpServletRequest request) throws Exception;

	/**
	 * Also declared, with the same signature, in IFsscMobileNoteService, so one implementing
	 * method can serve both interfaces.
	 */
	JSONObject saveAtt(HttpServletRequest request) throws Exception;

	/**
	 * Matches saveInvoiceInfoFormRayky in IFsscMobileInvoiceService, as do getInvoiceInfo,
	 * addInvoiceInfoByQrCode and saveInvoiceInfo here.
	 */
	JSONObject saveInvoiceInfoFormRayky(HttpServletRequest request) throws Exception;

    JSONObject getAttachments(HttpServletRequest request) throws Exception;

	JSONObject getFsProject(HttpServletRequest request) throws Exception;

	/**
	 * 获取核定报销单主数据回显给快速费用填单标题和明细成本中心
	 * @param request
	 * @return
	 * @throws Exception
	 */
	JSONObject getFeeMain(HttpServletRequest request) throws Exception;

	/**
	 * 获取本位币和记账本位币
	 * @param request
	 * @return
	 * @throws Exception
	 */
	JSONObject getCurrencyData(HttpServletRequest request) throws Exception;

	/**
	 * 根据扫描发票产生台账信息
	 * @param request
	 * @return
	 * @throws Exception
	 */
	JSONObject saveInvoiceInfo(HttpServletRequest request) throws Exception;

	/**
	 * Returns one JSONObject even though the name says list, so any collection has to be wrapped
	 * inside that object rather than returned as a Java List.
	 */
	JSONObject getOrganizationList(HttpServletRequest request) throws Exception;

	JSONObject getNoteByIds(HttpServletRequest request) throws Exception;

	JSONObject getFsBaseTaxrate(HttpServletRequest request) throws Exception;

	JSONObject getFsBasePay(HttpServletRequest request) throws Exception;

	JSONObject getAccountInfo(HttpServletRequest request) throws Exception;

	JSONObject getFsCompany(HttpServletRequest request) throws Exception;

	/* 查询已经生成台账的报销单在此快速费用单下的金额 */
	JSONObject getExpensedAcount(HttpServletRequest request) throws Exception;
}
