/*
 * Handles the organization import page: downloadTemplet streams a template workbook built by the
 * export service, and importData passes an uploaded file to the import service and puts the
 * resulting messages in the request for the importData view. Both services are looked up lazily
 * from Spring and cached in fields.
 */
package com.selnotix.kmss.sys.profile.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.profile.forms.OrgImportForm;
import com.selnotix.kmss.sys.profile.service.ISysOrgExportService;
import com.selnotix.kmss.sys.profile.service.ISysOrgImportService;
import com.selnotix.kmss.sys.profile.util.OrgImportExportUtil;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;
import com.selnotix.kmss.web.upload.FormFile;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class OrgImportAction extends ExtendAction {

	private Log logger = LogFactory.getLog(this.getClass());

	private ISysOrgImportService sysOrgImportService;

	private ISysOrgExportService sysOrgExportService;

	public ISysOrgExportService getSysOrgExportService() {
		if (sysOrgExportService == null) {
			sysOrgExportService = (ISysOrgExportService) SpringBeanUtil
					.getBean("sysOrgExportService");
		}
		return sysOrgExportService;
	}

	public ISysOrgImportService getSysOrgImportService() {
		if (sysOrgImportService == null) {
			sysOrgImportService = (ISysOrgImportService) SpringBeanUtil
					.getBean("sysOrgImportService");
		}
		return sysOrgImportService;
	}

	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		return null;
	}

	/**
	 * 下载导入模板
	 */
	public ActionForward downloadTemplet(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
					throws Exception {

		KmssMessages messages = new KmssMessages();

		try {

			String exportName = ResourceUtil.getString(
					"sys-profile:sys.profile.template.import.fileName", true);

			// Only IOException is caught below; any other exception from building or writing the
			// workbook propagates out of this method.
			HSSFWorkbook workbook = getSysOrgExportService().buildWorkBook();

			response.setContentType("multipart/form-data");

			response.setHeader("Content-Disposition", new StringBuilder(
					"attachment;fileName=").append(
							OrgImportExportUtil.encodeFileName(request, exportName))
					.toString());

			OutputStream out = response.getOutputStream();

			workbook.write(out);

			// Null is returned because the template has already been written to the response.
			return null;
		} catch (IOException e) {
			logger.error(e);
			messages.addError(e);
		}
		// 提示消息
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).save(
					request);
			return getActionForward("failure", mapping, form, request,
					response);
		}
		KmssReturnPage.getInstance(request).addMessages(messages).addButton(
				0).save(request);
		return getActionForward("success", mapping, form, request,
				response);
	}

	/**
	 * 导入组织架构数据
	 */
	public ActionForward importData(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
					throws Exception {

		// Paired with the false call before the forward to time the import, on both the upload
		// path and the empty-file path.
		TimeCounter.logCurrentTime("Action-importData", true, getClass());
		OrgImportForm importForm = (OrgImportForm) form;
		FormFile file = importForm.getFile();
		// A missing upload or a zero-byte file skips the import and shows the empty-file message
		// instead.
		if (file != null && file.getFileSize() >= 1) {
			KmssMessages messages = null;
			try {
				if (UserOperHelper.allowLogOper("importData", null)) {
					UserOperHelper
							.setModelNameAndModelDesc(
									null,
									ResourceUtil
											.getString(
													"sys-profile:sys.profile.org.organizational"));
				}
				// The service reports results and errors as messages; an exception is turned into
				// a single message whose key is the exception text.
				messages = getSysOrgImportService().importData(importForm);
			} catch (Exception e) {
				e.printStackTrace();
				logger.error(e);
				messages = new KmssMessages();
				messages.addError(new KmssMessage(e.getMessage()));
			}

			StringBuffer error = new StringBuffer();
			// Each message key is followed by an HTML line break, so two messages "a" and "b" give
			// "a</br>b</br>".
			for (KmssMessage message : messages.getMessages()) {
				error.append(message.getMessageKey())
						.append("</br>");
			}
			// The StringBuffer itself is stored; the view reads it under resultMsg, just as it
			// reads the plain string in the empty-file case.
			request.setAttribute("resultMsg", error);

		} else {
			request.setAttribute("resultMsg", ResourceUtil
					.getString("sys.profile.orgImport.empty.file", "sys-profile"));
		}
		TimeCounter.logCurrentTime("Action-importData", false, getClass());
		// Both outcomes forward to the same importData view; success and failure differ only in
		// the resultMsg text.
		return getActionForward("importData", mapping, form, request,
				response);

	}

}
