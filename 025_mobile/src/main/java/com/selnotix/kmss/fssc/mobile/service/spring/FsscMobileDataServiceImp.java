/*
 * Answers mobile requests by name: callMethod reads the request's method parameter and uses
 * reflection to call the IFsscMobileDataService member of that name that takes a single
 * HttpServletRequest. Inherited members and the overrides here are reached the same way, because
 * invoke runs on this object. getPersonByLoinName forwards its request to another bean. Every
 * other member declared in this class throws UnsupportedOperationException, with its own name as
 * the message, before it reads the request.
 */
package com.selnotix.kmss.fssc.mobile.service.spring;

import com.selnotix.kmss.fssc.common.interfaces.IFsscCommonMobileService;
import com.selnotix.kmss.fssc.mobile.service.IFsscMobileDataService;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.lang.reflect.InvocationTargetException;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONObject;

/**
 * The data service behind the mobile restful servlet (bean "fsscMobileDataService"): callMethod runs
 * the member that the request's "method" names. The organisation list and
 * the attachment come from FsscMobilePublicService, a person by login name from
 * fsscCommonMobileService. The members whose data live in the expense, invoice and budget modules,
 * which are not in this project, refuse.
 */
public class FsscMobileDataServiceImp extends FsscMobilePublicService implements IFsscMobileDataService {

	@Override
	public JSONObject callMethod(HttpServletRequest request) throws Exception {
		// A missing parameter gives null, and Class.getMethod throws NullPointerException for a
		// null name, so such a request fails before any member runs.
		String method = request.getParameter("method");
		try {
			// The lookup goes through the interface, so only names it declares or inherits with
			// exactly one HttpServletRequest parameter resolve; any other name throws
			// NoSuchMethodException out of this method unchanged, since only
			// InvocationTargetException is caught.
			return (JSONObject) IFsscMobileDataService.class.getMethod(method, HttpServletRequest.class).invoke(this, request);
		} catch (InvocationTargetException e) {
			// invoke wraps whatever the member throws, and unwrapping it lets callers see the
			// member's own exception; for example, method=getCityData arrives as
			// UnsupportedOperationException with the message getCityData rather than as
			// InvocationTargetException.
			throw (Exception) e.getCause();
		}
	}

	@Override
	public JSONObject getPersonByLoinName(HttpServletRequest request) throws Exception {
		// The bean is looked up again on every call, and the fdLoginName parameter is passed on as
		// read, which is null when it is absent.
		return ((IFsscCommonMobileService) SpringBeanUtil.getBean("fsscCommonMobileService"))
				.getPersonByLoinName(request.getParameter("fdLoginName"));
	}

	@Override
	public JSONObject getCityData(HttpServletRequest request) throws Exception {
		// Throws without touching the request, so no parameter is read and nothing is looked up;
		// callMethod rethrows the exception unwrapped.
		throw new UnsupportedOperationException("getCityData");
	}

	@Override
	public JSONObject getExpenseDetailList(HttpServletRequest request) throws Exception {
		// Refuses whatever filters the request holds; the exception message is the member name,
		// and that is the only text a caller gets back from it.
		throw new UnsupportedOperationException("getExpenseDetailList");
	}

	@Override
	public JSONObject getEopBasedataCostCenter(HttpServletRequest request) throws Exception {
		throw new UnsupportedOperationException("getEopBasedataCostCenter");
	}

	@Override
	public JSONObject getOrganization(HttpServletRequest request) throws Exception {
		// Only this single-organisation lookup refuses here; it shares no code with the
		// organisation list that the superclass serves.
		throw new UnsupportedOperationException("getOrganization");
	}

	@Override
	public JSONObject getAccountingCompany(HttpServletRequest request) throws Exception {
		throw new UnsupportedOperationException("getAccountingCompany");
	}

	@Override
	public JSONObject getEopBasedataExpenseItem(HttpServletRequest request) throws Exception {
		throw new UnsupportedOperationException("getEopBasedataExpenseItem");
	}

	@Override
	public JSONObject getPersonByNo(HttpServletRequest request) throws Exception {
		// The lookup by number refuses, while the lookup by login name above answers, so a client
		// that holds only a number gets UnsupportedOperationException("getPersonByNo").
		throw new UnsupportedOperationException("getPersonByNo");
	}

	@Override
	public JSONObject createExpenseNote(HttpServletRequest request) throws Exception {
		// Nothing is created, because the exception is thrown before any read, so repeating the
		// request has no side effect.
		throw new UnsupportedOperationException("createExpenseNote");
	}

	@Override
	public JSONObject createExpense(HttpServletRequest request) throws Exception {
		throw new UnsupportedOperationException("createExpense");
	}

	@Override
	public JSONObject getFsscExpenseMain(HttpServletRequest request) throws Exception {
		throw new UnsupportedOperationException("getFsscExpenseMain");
	}

	@Override
	public JSONObject getFsBaseAccount(HttpServletRequest request) throws Exception {
		throw new UnsupportedOperationException("getFsBaseAccount");
	}

	@Override
	public JSONObject getFsscMobileNote(HttpServletRequest request) throws Exception {
		throw new UnsupportedOperationException("getFsscMobileNote");
	}

	@Override
	public JSONObject getInvoiceList(HttpServletRequest request) throws Exception {
		throw new UnsupportedOperationException("getInvoiceList");
	}

	@Override
	public JSONObject getInvoiceInfo(HttpServletRequest request) throws Exception {
		throw new UnsupportedOperationException("getInvoiceInfo");
	}

	@Override
	public JSONObject deleteExpenseNote(HttpServletRequest request) throws Exception {
		// Deletion refuses as well, so no expense note is removed through this service.
		throw new UnsupportedOperationException("deleteExpenseNote");
	}

	@Override
	public JSONObject getTodoCount(HttpServletRequest request) throws Exception {
		// The count is never computed; a request with method=getTodoCount reaches the caller of
		// callMethod as UnsupportedOperationException("getTodoCount").
		throw new UnsupportedOperationException("getTodoCount");
	}

	@Override
	public JSONObject getVehicleData(HttpServletRequest request) throws Exception {
		throw new UnsupportedOperationException("getVehicleData");
	}

	@Override
	public JSONObject getBerthData(HttpServletRequest request) throws Exception {
		throw new UnsupportedOperationException("getBerthData");
	}

	@Override
	public JSONObject getNoteCreateList(HttpServletRequest request) throws Exception {
		throw new UnsupportedOperationException("getNoteCreateList");
	}

	@Override
	public JSONObject getFeeCateList(HttpServletRequest request) throws Exception {
		throw new UnsupportedOperationException("getFeeCateList");
	}

	@Override
	public JSONObject getFeeFormData(HttpServletRequest request) throws Exception {
		throw new UnsupportedOperationException("getFeeFormData");
	}

	@Override
	public JSONObject getDefaultOrg(HttpServletRequest request) throws Exception {
		throw new UnsupportedOperationException("getDefaultOrg");
	}

	@Override
	public JSONObject getDefaultCompany(HttpServletRequest request) throws Exception {
		throw new UnsupportedOperationException("getDefaultCompany");
	}

	@Override
	public JSONObject getDefaultCost(HttpServletRequest request) throws Exception {
		throw new UnsupportedOperationException("getDefaultCost");
	}

	@Override
	public JSONObject getDefaultCurrency(HttpServletRequest request) throws Exception {
		throw new UnsupportedOperationException("getDefaultCurrency");
	}

	@Override
	public JSONObject checkMobileBudget(HttpServletRequest request) throws Exception {
		// This budget check refuses instead of returning any result, and so does
		// checkExpenseBudget below.
		throw new UnsupportedOperationException("checkMobileBudget");
	}

	@Override
	public JSONObject getExpenseCateList(HttpServletRequest request) throws Exception {
		throw new UnsupportedOperationException("getExpenseCateList");
	}

	@Override
	public JSONObject checkExpenseBudget(HttpServletRequest request) throws Exception {
		throw new UnsupportedOperationException("checkExpenseBudget");
	}

	@Override
	public JSONObject getExpenseCategoryInfo(HttpServletRequest request) throws Exception {
		throw new UnsupportedOperationException("getExpenseCategoryInfo");
	}

	@Override
	public JSONObject getOrderList(HttpServletRequest request) throws Exception {
		throw new UnsupportedOperationException("getOrderList");
	}

	@Override
	public JSONObject getWbsList(HttpServletRequest request) throws Exception {
		throw new UnsupportedOperationException("getWbsList");
	}

	@Override
	public JSONObject getInputTax(HttpServletRequest request) throws Exception {
		throw new UnsupportedOperationException("getInputTax");
	}

	@Override
	public JSONObject getCostCenterForNote(HttpServletRequest request) throws Exception {
		throw new UnsupportedOperationException("getCostCenterForNote");
	}

	@Override
	public JSONObject deleteAtt(HttpServletRequest request) throws Exception {
		// Refuses in the same way as the other members; no attachment id is read from the request.
		throw new UnsupportedOperationException("deleteAtt");
	}

	@Override
	public JSONObject deleteInvoice(HttpServletRequest request) throws Exception {
		throw new UnsupportedOperationException("deleteInvoice");
	}

	@Override
	public JSONObject getNotExpenseAcount(HttpServletRequest request) throws Exception {
		throw new UnsupportedOperationException("getNotExpenseAcount");
	}

	@Override
	public JSONObject getExpenseNote(HttpServletRequest request) throws Exception {
		throw new UnsupportedOperationException("getExpenseNote");
	}

	@Override
	public JSONObject getApproval(HttpServletRequest request) throws Exception {
		throw new UnsupportedOperationException("getApproval");
	}

	@Override
	public JSONObject addInvoiceInfoByQrCode(HttpServletRequest request) throws Exception {
		// Whatever the request carries is not parsed, because the call refuses at once.
		throw new UnsupportedOperationException("addInvoiceInfoByQrCode");
	}

	@Override
	public JSONObject getExpenseMainList(HttpServletRequest request) throws Exception {
		throw new UnsupportedOperationException("getExpenseMainList");
	}

	@Override
	public JSONObject saveInvoiceInfoFormRayky(HttpServletRequest request) throws Exception {
		// Refuses; the exception message keeps the member name exactly as it is spelled here,
		// saveInvoiceInfoFormRayky.
		throw new UnsupportedOperationException("saveInvoiceInfoFormRayky");
	}

	@Override
	public JSONObject getAttachments(HttpServletRequest request) throws Exception {
		throw new UnsupportedOperationException("getAttachments");
	}

	@Override
	public JSONObject getFsProject(HttpServletRequest request) throws Exception {
		throw new UnsupportedOperationException("getFsProject");
	}

	@Override
	public JSONObject getFeeMain(HttpServletRequest request) throws Exception {
		throw new UnsupportedOperationException("getFeeMain");
	}

	@Override
	public JSONObject getCurrencyData(HttpServletRequest request) throws Exception {
		throw new UnsupportedOperationException("getCurrencyData");
	}

	@Override
	public JSONObject saveInvoiceInfo(HttpServletRequest request) throws Exception {
		throw new UnsupportedOperationException("saveInvoiceInfo");
	}

	@Override
	public JSONObject getNoteByIds(HttpServletRequest request) throws Exception {
		throw new UnsupportedOperationException("getNoteByIds");
	}

	@Override
	public JSONObject getFsBaseTaxrate(HttpServletRequest request) throws Exception {
		throw new UnsupportedOperationException("getFsBaseTaxrate");
	}

	@Override
	public JSONObject getFsBasePay(HttpServletRequest request) throws Exception {
		throw new UnsupportedOperationException("getFsBasePay");
	}

	@Override
	public JSONObject getAccountInfo(HttpServletRequest request) throws Exception {
		throw new UnsupportedOperationException("getAccountInfo");
	}

	@Override
	public JSONObject getFsCompany(HttpServletRequest request) throws Exception {
		throw new UnsupportedOperationException("getFsCompany");
	}

	@Override
	public JSONObject getExpensedAcount(HttpServletRequest request) throws Exception {
		throw new UnsupportedOperationException("getExpensedAcount");
	}
}
