/*
 * Declares invoice operations: five take the HTTP request and return a JSONObject, while
 * checkInvoice takes an invoice JSON object and returns nothing, so it can report a problem only
 * by throwing.
 */
package com.selnotix.kmss.fssc.mobile.service;

import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONObject;

public interface IFsscMobileInvoiceService extends IExtendDataService {

    JSONObject findInvoice(HttpServletRequest request) throws Exception;

    JSONObject getInvoiceInfo(HttpServletRequest request) throws Exception;

    JSONObject saveInvoiceInfo(HttpServletRequest request) throws Exception;

    JSONObject saveInvoiceInfoFormRayky(HttpServletRequest request) throws Exception;

    void checkInvoice(JSONObject invoice) throws Exception;

    JSONObject addInvoiceInfoByQrCode(HttpServletRequest request) throws Exception;

}
