/*
 * Declares importing data from an uploaded stream with the outcome reported as JSON, and writing
 * an Excel of the errors back through the HTTP response.
 */
package com.selnotix.kmss.kms.common.service;

import com.selnotix.kmss.common.service.IBaseService;

import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

public interface IKmsPersonImportService extends IBaseService {
    public JSONObject addData(InputStream fileinputstream) throws Exception;

    /**
     * 导出错误的Excel
     *
     * @throws Exception
     */
    public void exportErrExcel(HttpServletRequest request, HttpServletResponse response) throws Exception;
}
