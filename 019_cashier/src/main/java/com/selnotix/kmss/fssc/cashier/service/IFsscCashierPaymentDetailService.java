/*
 * Declares the operations on cashier payment detail records: lookups by main document with or
 * without a status, list and paged data, export to an HTTP response, payment checks and status
 * updates, and removal of payment to-do items. Several methods take the raw servlet request or
 * response instead of typed arguments, so their inputs come from the web layer.
 */
package com.selnotix.kmss.fssc.cashier.service;

import com.selnotix.kmss.fssc.cashier.model.FsscCashierPaymentDetail;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;
import com.sunbor.web.tag.Page;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

public interface IFsscCashierPaymentDetailService extends IExtendDataService{

    public List<FsscCashierPaymentDetail> getFsscCashierPaymentDetail(String fdDocMainId , String fdStatus) throws Exception;

    public List getPaymentDetailData (Map<String, String> model) throws Exception;

    public void updateAndxportDetail(HttpServletRequest request, HttpServletResponse response) throws Exception;

    public JSONObject getIsPayment(HttpServletRequest request) throws Exception;

    public JSONObject updatePayment(String id) throws Exception;

    public String updatePaymentStatus(HttpServletRequest request) throws Exception;

    /**
     * Unlike getFsscCashierPaymentDetail this takes no status argument and declares no checked
     * exception.
     */
    public List<FsscCashierPaymentDetail> getFsscCashierPaymentDetails(String fdDocMainId);

    /**
     * 判断付款是否已同意
     * @param docMainId
     * @param fdModelId
     * @return
     * @throws Exception
     */
    public boolean checkCashierPaymentPass(String docMainId, String fdModelId) throws Exception;

    public void deltePaymentTodo(FsscCashierPaymentDetail model)throws Exception ;

    public Map<String,String> getCashierDetailPage(Page page) throws Exception;
}
