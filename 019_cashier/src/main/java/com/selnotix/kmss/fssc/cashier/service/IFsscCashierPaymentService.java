/*
 * Declares the operations on cashier payment documents: lookup by key and type, status and process
 * updates, total money per document, company bank accounts and payment lists filtered by company
 * and currency, and request-driven detail updates and checks. The extend-data base service
 * supplies the generic create, read, update and delete operations.
 */
package com.selnotix.kmss.fssc.cashier.service;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.eop.basedata.model.EopBasedataAccounts;
import com.selnotix.kmss.fssc.cashier.model.FsscCashierPayment;
import com.selnotix.kmss.fssc.cashier.model.FsscCashierPaymentDetail;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

public interface IFsscCashierPaymentService extends IExtendDataService{

    public FsscCashierPayment getFsscCashierPayment(String key, String type) throws Exception;

    public Integer updatePaymentStatus(String mode,String status,String id ) throws Exception;

    public void updatelbpmprocess(FsscCashierPayment model)throws Exception;

    public List<EopBasedataAccounts> getEopBasedataAccountsComList (String fdCompanyId,String fdCurrencyId) throws Exception;

    /**
     * Returns a primitive double, so a caller cannot receive null for a missing total.
     */
    public double getFdTotalMoney(String docId,String fdType) throws Exception;

    public void addOrUpdateCashier(IBaseModel model) throws Exception;

    public List<FsscCashierPaymentDetail> getEopBasedataCashierPaymentList(String fdCompanyId,String fdCurrencyId);

    public void updatePaymetDetailInfo(HttpServletRequest request) throws Exception;

    public boolean checkConfirmStatus(HttpServletRequest request) throws Exception;

    public String getEopBasedataPayBankBelong(HttpServletRequest request) throws Exception;
}
