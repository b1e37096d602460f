/*
 * Handles uploading the people-import file and downloading the import template. uploadFile passes
 * the whole request to the service's addFile and prints the string it returns. Any exception sends
 * it to the failure forward with messages. downLoadTemplate reads the template path from a
 * resource string, places it under the web content path and streams the file as an attachment.
 * Errors there are logged rather than rethrown.
 */
package com.selnotix.kmss.kms.common.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.framework.util.PluginConfigLocationsUtil;
import com.selnotix.kmss.kms.common.service.IKmsPersonUploadService;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.log.util.oper.UserOperContentHelper;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintWriter;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.FileCopyUtils;

public class KmsPersonUploadAction extends ExtendAction {
    private static final Logger LOGGER = LoggerFactory.getLogger(KmsPersonUploadAction.class);

    protected IKmsPersonUploadService kmsPersonUploadService;

    @Override
    protected IBaseService getServiceImp(HttpServletRequest httpServletRequest) {
        if (kmsPersonUploadService == null) {
            // The bean is looked up on first use and cached in the field.
            kmsPersonUploadService = (IKmsPersonUploadService) SpringBeanUtil
                    .getBean("kmsPersonUploadService");
        }
        return kmsPersonUploadService;
    }

    // 上传文件
    public ActionForward uploadFile(ActionMapping mapping, ActionForm form,
                                    HttpServletRequest request, HttpServletResponse response) throws Exception {
        TimeCounter.logCurrentTime("Action-uploadScorm", true, getClass());
        response.setCharacterEncoding("utf-8");
        KmssMessages messages = new KmssMessages();
        try {
            UserOperHelper.setModelNameAndModelDesc("", ResourceUtil.getString("kms-common:ImportTheList"));
            // Success is preset to false, so an exception from addFile leaves the operation
            // recorded as failed.
            UserOperHelper.setOperSuccess(false);
            IKmsPersonUploadService personUploadService = (IKmsPersonUploadService) getServiceImp(request);
            String outPrint = personUploadService.addFile(request);
            // The writer is obtained only after addFile returns, so a failing upload prints
            // nothing before forwarding to failure.
            PrintWriter out = response.getWriter();
            out.print(outPrint);
        } catch (Exception e) {
            messages.addError(e);
        }
        TimeCounter.logCurrentTime("Action-uploadScorm", false, getClass());
        if (messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages)
                    .addButton(0).save(request);
            return mapping.findForward("failure");
        } else {
            return null;
        }
    }

    // 下载导入人员模板
    public ActionForward downLoadTemplate(ActionMapping mapping,
                                          ActionForm form, HttpServletRequest request,
                                          HttpServletResponse response) throws Exception {
        ServletOutputStream outputStream = null;
        // reset clears any buffered content and headers before the file is written.
        response.reset();
        response.setCharacterEncoding("UTF-8");
        InputStream fileStream = null;
        try {
            UserOperHelper.setModelNameAndModelDesc("", ResourceUtil.getString("kms-common:ImportTheList"));
            // 获取模板路径
            String webContentPath = PluginConfigLocationsUtil
                    .getWebContentPath();
            String _filePath = ResourceUtil
                    .getString("kmsPersonImportTemplate", "kms-common");
            // If "[" appears anywhere, the first and last characters are dropped, so "[/a/t.xls]"
            // becomes "/a/t.xls".
            if (_filePath.indexOf("[") > -1) {
                _filePath = _filePath.substring(1, _filePath.length() - 1);
            }
            String filePath = webContentPath + _filePath;
            fileStream = new FileInputStream(filePath);
            // The name is the part after the last '/', so "/a/t.xls" gives "t.xls". Backslashes
            // are not treated as separators.
            String fileName = filePath
                    .substring(filePath.lastIndexOf('/') + 1);
            response.setContentType("application/msword");
            response.setHeader("Content-Disposition",
                    "attachment;filename=" + new String(fileName.getBytes("GBK"), "iso8859-1"));
            outputStream = response.getOutputStream();
            // Spring's FileCopyUtils.copy closes both streams when it finishes.
            FileCopyUtils.copy(fileStream, outputStream);
            if (UserOperHelper.allowLogOper("Action_Find", "")) {
                UserOperContentHelper.putFind("", fileName, null);
            }
            UserOperHelper.setOperSuccess(true);
        } catch (Exception e) {
            // A failure is only logged. The response may be empty or partly written, and null is
            // still returned.
            LOGGER.error(ResourceUtil.getString("person.import.tip12", "kms-common"), e);
            UserOperHelper.setOperSuccess(false);
        } finally {
            // Null checks are needed because either stream may not have been opened when an
            // earlier step threw.
            if (fileStream != null) {
                fileStream.close();
            }
            if (outputStream != null) {
                outputStream.flush();
                outputStream.close();
            }
        }
        return null;
    }

}
