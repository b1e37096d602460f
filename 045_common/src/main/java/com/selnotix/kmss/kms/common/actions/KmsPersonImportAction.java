/*
 * Imports people data from an Excel file already on the server and lets the user download the
 * error sheet. importData joins the configured kmss.resource.path with the excelImportPath
 * parameter and refuses the file unless its canonical path lies under that base. It then streams
 * the file to the service's addData and prints the returned JSON. downErrExcel hands the request
 * and response to the service's exportErrExcel, which writes the reply. Both methods return null
 * because the response is written directly.
 */
package com.selnotix.kmss.kms.common.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.kms.common.service.IKmsPersonImportService;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KmsPersonImportAction extends ExtendAction {
    private static final Logger LOGGER = LoggerFactory.getLogger(KmsPersonImportAction.class);
    protected IKmsPersonImportService kmsPersonImportService;

    @Override
    protected IBaseService getServiceImp(HttpServletRequest httpServletRequest) {
        if (kmsPersonImportService == null) {
            // The bean is looked up through SpringBeanUtil on first use and cached in the field.
            kmsPersonImportService = (IKmsPersonImportService) SpringBeanUtil.getBean("kmsPersonImportService");
        }
        return kmsPersonImportService;
    }

    public ActionForward importData(ActionMapping mapping, ActionForm form,
                                    HttpServletRequest request, HttpServletResponse response) throws Exception {
        TimeCounter.logCurrentTime("Action-importData", true, getClass());
        UserOperHelper.setModelNameAndModelDesc("", ResourceUtil.getString("kms-common:ImportTheList"));
        String basePath = ResourceUtil.getKmssConfigString("kmss.resource.path");
        // The parameter is appended with no separator added. A base of "/res" with "/x.xls" gives
        // "/res/x.xls".
        String path = basePath
                + request.getParameter("excelImportPath");
        JSONObject reJSON = new JSONObject();
        response.setCharacterEncoding("utf-8");
        PrintWriter out = response.getWriter();
        File file = new File(path);
        // A file outside the base is treated the same as no file at all.
        if (!isInsideBase(basePath, file)) {
            file = null;
        }
        if (file == null) {
            // On refusal the message goes into the resultMsg request attribute, the status becomes
            // 400 and the body is the empty JSON object.
            request.setAttribute("resultMsg",
                    ResourceUtil.getString("person.import.tip11", "kms-common"));
            UserOperHelper.setOperSuccess(false);
            response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
        } else {
            // If the file does not exist, FileInputStream throws here, outside the try, and the
            // exception leaves the method.
            InputStream inputStream = new FileInputStream(file);
            KmssMessages messages = null;
            try {
                // 开始导入Excel数据
                reJSON = ((IKmsPersonImportService) getServiceImp(
                        request)).addData(inputStream);
                UserOperHelper.setOperSuccess(true);
            } catch (Exception e) {
                // On failure the status becomes 500 and the body stays the empty JSON created
                // above.
                ExceptionUtils.printRootCauseStackTrace(e);
                messages = new KmssMessages();
                messages.addError(new KmssMessage(e.getMessage()));
                UserOperHelper.setOperSuccess(false);
                response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            } finally {
                // The stream is closed whether or not the import succeeds.
                inputStream.close();
            }
        }
        out.print(reJSON);
        return null;
    }

    /**
     * Both paths are made canonical before comparing, so ".." segments are resolved first.
     * "/res/../etc/a" becomes "/etc/a" and fails the test.
     */
    private static boolean isInsideBase(String basePath, File file) throws IOException {
        // An empty or null base falls back to the current working directory.
        File baseDir = new File(StringUtil.isNull(basePath) ? "." : basePath).getCanonicalFile();
        String target = file.getCanonicalPath();
        String base = baseDir.getPath();
        // The trailing separator stops a sibling such as "/res2/a" from matching base "/res".
        if (!base.endsWith(File.separator)) {
            base += File.separator;
        }
        return target.startsWith(base);
    }

    /**
     * 下载错误内容Excel
     */
    public ActionForward downErrExcel(ActionMapping mapping, ActionForm form,
                                      HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        TimeCounter.logCurrentTime("Action-downErrExcel", true, getClass());
        UserOperHelper.setModelNameAndModelDesc("", ResourceUtil.getString("kms-common:ImportTheList"));
        request.getParameter("errorInfo");
        ((IKmsPersonImportService) getServiceImp(request)).exportErrExcel(request,
                response);
        return null;
    }

}
