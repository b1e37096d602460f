/*
 * Receives the uploaded Excel through SysTransportImportUploadForm and passes it to the import
 * service's detailTableValidate, together with the request, response and request locale; that
 * method writes its own script reply. If anything throws, the action instead writes a script that
 * marks the upload as failed and passes the stack trace to the page callback.
 */
package com.selnotix.kmss.sys.transport.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.transport.form.SysTransportImportUploadForm;
import com.selnotix.kmss.sys.transport.service.spring.SysTransportImportServiceImp;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionMapping;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;

/**
 * 明细表数据导入：上传Excel，校验后把数据交给页面中的明细表
 */
public class SysTransportImportAction extends ExtendAction {

	private IBaseService sysTransportImportService;

	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		if (sysTransportImportService == null) {
			sysTransportImportService = (IBaseService) getBean("sysTransportImportService");
		}
		return sysTransportImportService;
	}

	public void detailTableUpload(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		try {
			// The cast works only when the mapping binds this action to
			// SysTransportImportUploadForm; otherwise the ClassCastException lands in the catch
			// below.
			SysTransportImportUploadForm uploadForm = (SysTransportImportUploadForm) form;
			((SysTransportImportServiceImp) getServiceImp(request)).detailTableValidate(
					uploadForm.getFile(), request, response, request.getLocale());
		} catch (Exception e) {
			List<String> errors = new ArrayList<String>();
			errors.add(StringUtil.XMLEscape(getTrace(e)));
			// The trace is XML-escaped and wrapped in a JSON array, then single quotes are escaped
			// so the array fits inside the single-quoted argument of parent.callback.
			response.getWriter().write("<script>parent.showResultTr();"
					+ "parent.changeImportStatus(\"uploadFailure\");parent.callback('"
					+ JSONArray.fromObject(errors).toString().replace("'", "\\'") + "');</script>");
		}
	}

	/**
	 * 异常的堆栈文本
	 */
	public String getTrace(Throwable throwable) {
		StringWriter writer = new StringWriter();
		throwable.printStackTrace(new PrintWriter(writer, true));
		return writer.toString();
	}
}
