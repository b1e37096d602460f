/*
 * Service for loan main documents. It finds loans by template, cost center, company or payment way
 * and lists uncleared loans for a user, category, company and set of date periods. It also serves
 * JSON and paged results built from HTTP requests.
 */
package com.selnotix.kmss.fssc.loan.service;

import com.selnotix.kmss.eop.basedata.model.EopBasedataCompany;
import com.selnotix.kmss.eop.basedata.model.EopBasedataCostCenter;
import com.selnotix.kmss.eop.basedata.model.EopBasedataPayWay;
import com.selnotix.kmss.fssc.loan.model.FsscLoanCategory;
import com.selnotix.kmss.fssc.loan.model.FsscLoanMain;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;
import com.sunbor.web.tag.Page;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONObject;

/**
 * 借款主文档 接口
 * 
 */
public interface IFsscLoanMainService extends IExtendDataService {
	/**
	 * 根据模板查找所有的借款
	 * 
	 * @param docTemplate
	 * @return
	 * @throws Exception
	 */
	public List<FsscLoanMain> findByDocTemplate(
			FsscLoanCategory docTemplate) throws Exception;

	/**
	 * 根据成本中心查找所有的借款
	 * 
	 * @param fdCostCenter
	 * @return
	 * @throws Exception
	 */
	public List<FsscLoanMain> findByFdCostCenter(
			EopBasedataCostCenter fdCostCenter) throws Exception;

	/**
	 * Counterpart of findByFdCostCenter, keyed by the company entity instead.
	 */
	public List<FsscLoanMain> findByFdCompany(
			EopBasedataCompany fdCompany) throws Exception;

	/**
	 * Finds loans that use the given payment way entity.
	 */
	public List<FsscLoanMain> findByFdBasePayWay(
			EopBasedataPayWay fdBasePayWay) throws Exception;

    /**
     * 查询未结清的借款
     * 
     * @return
     * @throws Exception
     */
	public List<Object[]> getUnclearedLoanList(String userId,
			String docCategoryId,String docCompanyId,List<Map<String,Object>> datePeriodList) throws Exception;

	/**
	 * Takes the raw HttpServletRequest, so the inputs it uses do not appear in the signature; the
	 * result is a JSON object.
	 */
	public JSONObject listPersonSumData(HttpServletRequest request) throws Exception;

	/**
	 * Builds JSON for one person, narrowed by a loan category id.
	 */
	public JSONObject getPersonInfo(String personId,String docCategoryId) throws Exception;

	/**
	 * Reads its inputs from the request like listPersonSumData and answers with a JSON object.
	 */
	public JSONObject checkLoanMoney(HttpServletRequest request)
			throws Exception;
	
	/**
	 * Returns a Page, the paging result type, for a portlet list driven by the request.
	 */
	public Page listPortlet(HttpServletRequest request) throws Exception;

	/**
	 * Another request-driven query that returns a JSON object.
	 */
	public JSONObject loanAmount(HttpServletRequest request) throws Exception;
}
