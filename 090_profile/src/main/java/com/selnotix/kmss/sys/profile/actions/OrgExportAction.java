/*
 * Serves the organization export: exportData streams an Excel workbook built by the export service
 * from the submitted form, and checkPassword answers with a plain-text verdict on a password and a
 * list of departments. The export service is looked up lazily and cached. Both handlers return
 * null after writing the response themselves; on an exception they log it, record it as an error
 * and forward to the failure page.
 */
package com.selnotix.kmss.sys.profile.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.exception.UnexpectedRequestException;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.profile.forms.OrgExportForm;
import com.selnotix.kmss.sys.profile.service.ISysOrgExportService;
import com.selnotix.kmss.sys.profile.util.OrgImportExportUtil;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.io.OutputStream;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class OrgExportAction extends ExtendAction {

	private Log logger = LogFactory.getLog(this.getClass());

	private ISysOrgExportService sysOrgExportService;

	public ISysOrgExportService getSysOrgExportService() {
		if (sysOrgExportService == null) {
			sysOrgExportService = (ISysOrgExportService) SpringBeanUtil
					.getBean("sysOrgExportService");
		}
		return sysOrgExportService;
	}

	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		return null;
	}

	/**
	 * 导出组织架构数据
	 */
	public ActionForward exportData(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
					throws Exception {
		KmssMessages messages = new KmssMessages();
		try {
			// Only POST is accepted; a GET, for example, throws UnexpectedRequestException, which
			// the catch below turns into an error message and the failure forward.
			if (!request.getMethod().equals("POST")) {
				throw new UnexpectedRequestException();
			}
			OrgExportForm exportForm = (OrgExportForm) form;
			// The operation log is given the organization module name only when logging is allowed
			// for exportData.
			if (UserOperHelper.allowLogOper("exportData", null)) {
				UserOperHelper
				.setModelNameAndModelDesc(
						null,
						ResourceUtil
						.getString(
								"sys-profile:sys.profile.org.organizational"));
			}
			String exportName = ResourceUtil.getString(
					"sys-profile:sys.profile.template.export.fileName", true);
			HSSFWorkbook workbook = getSysOrgExportService()
					.exportWorkBook(exportForm);
			response.setContentType("multipart/form-data");
			// The file name is encoded for this request by OrgImportExportUtil before it goes into
			// the Content-Disposition header.
			response.setHeader("Content-Disposition", new StringBuilder(
					"attachment;fileName=").append(
							OrgImportExportUtil.encodeFileName(request, exportName))
					.toString());
			OutputStream out = response.getOutputStream();
			// The workbook is written straight to the response stream, and null is returned
			// because the response already holds the file.
			workbook.write(out);
			return null;
		} catch (Exception e) {
			// Any failure, including the method check, ends up here and is reported through the
			// return page rather than rethrown.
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
	 * 验证密码，并检查选择的部门
	 */
	public ActionForward checkPassword(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
					throws Exception {
		KmssMessages messages = new KmssMessages();
		try {
			// Both parameters go to the export service unchanged; a missing parameter arrives as
			// null.
			String password = request.getParameter("password");
			String exportIds = request.getParameter("exportIds");
			response.setCharacterEncoding("UTF-8");
			PrintWriter writer = response.getWriter();

			// Departments are checked only after the password passes. Replies: "false" for a wrong
			// password, "true" when checkDept gives null or empty, otherwise the checkDept text
			// itself.
			boolean isCheck = getSysOrgExportService().checkPassword(password);
			if (isCheck) {
				String checkDept = getSysOrgExportService().checkDept(exportIds);
				if (StringUtil.isNull(checkDept)) {
					checkDept = "true";
				}
				writer.print(checkDept);
			} else {
				writer.print("false");
			}
			return null;
		} catch (Exception e) {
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

}
