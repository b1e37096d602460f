/*
 * Declares mobile note operations, most of them taking the HTTP request and returning a
 * JSONObject. updateRelation returns nothing and listPortlet returns a Page. addNoteByDidiOrder
 * takes a JSON array of orders instead of a request, so it can be called without a web request.
 */
package com.selnotix.kmss.fssc.mobile.service;

import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;
import com.sunbor.web.tag.Page;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public interface IFsscMobileNoteService extends IExtendDataService {
    /**
     * Same signature as saveAtt in IFsscMobileDataService, so one implementing method can satisfy
     * both.
     */
    public JSONObject saveAtt(HttpServletRequest request) throws Exception;

    public JSONObject updateAtt(HttpServletRequest request) throws Exception;

    public void updateRelation(HttpServletRequest request) throws Exception;

    public JSONObject deleteNote(HttpServletRequest request) throws Exception;

    public Page listPortlet(HttpServletRequest request) throws Exception;

    /**
     * 电子发票模式下，扫码统计到一半删除明细的时候调用。调用滴滴删除接口+滴滴这边删除接口。
     * @param request
     * @return
     * @throws Exception
     */
    public JSONObject deleteInvoiceDetail(HttpServletRequest request) throws Exception;
    /**
     * 滴滴数据过来同步行程信息
     * @throws Exception
     */
    public void addNoteByDidiOrder(JSONArray orders) throws Exception;


    /**
     * Like the other request methods, the tax number and purchaser name it checks must arrive as
     * request parameters.
     */
    public JSONObject checkTaxNumberAndPurchName(HttpServletRequest request) throws Exception;
    /**
     * 官网传入税号、增票类型，获取记录发票的台账的付款组织。如果存在税率不一样，返回false。
     * @param request
     * @return
     * @throws Exception
     */
    public JSONObject getNoteInvoice(HttpServletRequest request) throws Exception;



}
