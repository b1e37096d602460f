/*
 * Web endpoints for bulk form data held in Excel: loading data for a page, downloading a template,
 * importing an upload and exporting. Every method delegates to a service fetched lazily from the
 * bean container by getServiceImp. The download and upload paths reply with a script that calls
 * parent.importExcel with a status object, the shape expected by a page posting into a frame.
 * Failures carry status "0" and the XML-escaped stack trace produced by getTrace.
 */
package com.selnotix.kmss.sys.xform.base.actions.controls.massdata;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.sys.xform.base.forms.controls.massdata.SysFormMassDataUploadForm;
import com.selnotix.kmss.sys.xform.base.service.controls.massdata.ISysFormMassDataService;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;
import com.selnotix.kmss.web.upload.FormFile;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

public class SysFormMassDataAction extends ExtendAction {
	private ISysFormMassDataService sysFormMassDataService;

	// 获取Excel数据引擎方法
	@Override
	protected ISysFormMassDataService getServiceImp(
			HttpServletRequest request) {
		// Looked up once by bean name and reused on later calls.
		if (sysFormMassDataService == null) {
			sysFormMassDataService = (ISysFormMassDataService) getBean(
					"sysFormMassDataService");
		}
		return sysFormMassDataService;
	}

	public ActionForward getMassData(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject massData = this.getServiceImp(request)
				.getMassData(request);
		// The result is stored under "lui-source", and the forward of the same name renders it.
		request.setAttribute("lui-source", massData);
		return getActionForward("lui-source", mapping, form, request, response);
	}

	public void downloadTemplate(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// On success the service writes the response itself; only a failure produces the script
		// reply.
		try {
			getServiceImp(request).downloadTemplate(request, response);
		} catch (Exception e) {
			e.printStackTrace();
			JSONObject rs = new JSONObject();
			List errorList = new ArrayList();
			errorList.add(
					StringUtil.XMLEscape(getTrace(e)));
			rs.put("status", "0");
			rs.put("msg", errorList.toString());
			response.setCharacterEncoding("UTF-8");
			response.setContentType("text/html;charset=UTF-8");
			response.getWriter()
					.write("<script>parent.importExcel(" + rs + ");</script>");
		}
	}

	public void uploadExcel(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// 当上传成功后返回的数据
		JSONObject rs = new JSONObject();
		// These defaults describe success; the service receives rs and may fill "excel" or change
		// the other fields.
		rs.put("excel", null);
		rs.put("status", "1");
		rs.put("msg", "");
		try {
			// A form of any other type throws ClassCastException here, which the catch below turns
			// into a status "0" reply.
			SysFormMassDataUploadForm dyForm = (SysFormMassDataUploadForm) form;
			FormFile file = dyForm.getFile();
			getServiceImp(request).uploadExcel(file, rs, request, response);
		} catch (Exception e) {
			List errorList = new ArrayList();
			errorList.add(
					StringUtil.XMLEscape(getTrace(e)));
			e.printStackTrace();
			rs.put("status", "0");
			rs.put("msg", errorList.toString());
		} finally {
			// This runs on success and on failure alike, so the page always receives exactly one
			// importExcel callback carrying rs.
			response.setCharacterEncoding("UTF-8");
			response.setContentType("text/html;charset=UTF-8");

			response.getWriter()
					.write("<script>parent.importExcel(" + rs + ");</script>");
		}
	}

	public void excelExport(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		getServiceImp(request).excelExport(request, response);
	}

	/**
	 * Captures the full printed stack trace as text for use in the error message.
	 */
	public String getTrace(Throwable t) {
		StringWriter stringWriter = new StringWriter();
		PrintWriter writer = new PrintWriter(stringWriter);
		t.printStackTrace(writer);
		StringBuffer buffer = stringWriter.getBuffer();
		return buffer.toString();
	}

}
