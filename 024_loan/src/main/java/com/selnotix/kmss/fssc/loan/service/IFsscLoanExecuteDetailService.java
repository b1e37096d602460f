/*
 * Service for loan execution-detail records. It builds control values keyed by string as maps of
 * doubles, by company, period or several companies. It also adds and removes detail rows tied to a
 * loan and reports loan information and whether repayments exist.
 */
package com.selnotix.kmss.fssc.loan.service;

import com.selnotix.kmss.fssc.loan.model.FsscLoanMain;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;

import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;

public interface IFsscLoanExecuteDetailService extends IExtendDataService {

    /**
     * 按照公司或期间组装控制值
     * 
     * @param fdCompanyId
     * @param fdPeriod
     * @return
     */
    public Map<String, Double> getLoanExecuteDetailControl(String fdCompanyId, String fdPeriod) throws Exception;
    
    /**
     * 按照公司或期间组装控制值
     * 
     * @param fdCompanyId
     * @param fdPeriod
     * @return
     */
    public Map<String, Double> getLoanExecuteDetailControlByTemp(String fdCompanyId, String fdPeriod) throws Exception;
    
    /**
     * 按多个公司组装借款执行控制值
     * 
     * @param fdcompanyIds
     * @return
     * @throws Exception
     */
    public Map<String, Map<String, Double>> getLoanExecuteDetailControlSearch(List<String> fdcompanyIds) throws Exception;

    /**
     * Takes no filter arguments and returns per-person totals as a string-to-double map.
     */
    public Map<String, Double> getLoanExecuteDetailPersonSum() throws Exception;

    /**
     * Records detail data from explicit company, person, category, cost-center and pay-way ids.
     * The loan and repayment amounts are primitive doubles, so callers must pass a number, never
     * null.
     */
    public Boolean add(String fdCompanyId,
            String fdpersonId, FsscLoanMain fdLoanMain,
            String categoryId,String categoryName,String fdCostCenterid,
                        String fdPayWayId, SysOrgPerson fdOrgPerson,
            double fdLoanMoney, double fdRePaymentMoney)
            throws Exception;

    /**
     * Removes rows matched by document, person and company ids together, and returns an int
     * result.
     */
    public int delete(String docId,
            String personId,String companyId) throws Exception;
    
    /**
     * Deletes by document id alone, without the person and company filter of delete.
     */
    public int deleteByLoanId(String docId) throws Exception;

    /**
     * 传入的是借款单ID
     * 
     * @param oldLoanId
     * @param newLoanId
     * @return
     */
    public Boolean add(String oldLoanId, String newLoanId, String content,
            String cateId, String oldCateId, String costCenterId,
            String payWay, SysOrgPerson fdPerson, double fdLoanMoney,
            double fdRePaymentMoney) throws Exception;

    /**
     * Returns loan information for one loan within one company as a JSON array.
     */
    public JSONArray getLoanInfo(String fdLoanId,
            String fdCompanyId) throws Exception;

    /**
     * 判断借款是否存在还款
     *
     * @param fdLoanId
     * @return
     * @throws Exception
     */
    boolean isExist20RepaymentData(String fdLoanId)
            throws Exception;
}
