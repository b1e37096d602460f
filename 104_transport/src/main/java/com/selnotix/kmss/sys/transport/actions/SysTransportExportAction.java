/*
 * Struts-style action that serves two downloads through the lazily fetched export service. export
 * builds a workbook from the export setting named by request parameter fdId and streams it as
 * Excel. deTableExportTemplate hands the request and response to the service, which writes a
 * detail-table import template. Both methods write the response directly and return null, so no
 * forward follows.
 */
package com.selnotix.kmss.sys.transport.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.transport.service.ISysListExportService;
import com.selnotix.kmss.sys.transport.service.ISysTransportExportService;
import com.selnotix.kmss.util.excel.ExcelOutputImp;
import com.selnotix.kmss.util.excel.WorkBook;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 数据导出：按导出设置导出Excel，下载明细表导入模板
 */
public class SysTransportExportAction extends ExtendAction {

	private ISysTransportExportService sysTransportExportService;

	private ISysListExportService sysListExportService;

	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		// Looked up from the bean container on first use and cached in the field; later calls
		// reuse it.
		if (sysTransportExportService == null) {
			sysTransportExportService = (ISysTransportExportService) getBean("sysTransportExportService");
		}
		return sysTransportExportService;
	}

	/**
	 * 列表导出服务
	 */
	protected ISysListExportService getSysListExportService(HttpServletRequest request) {
		if (sysListExportService == null) {
			sysListExportService = (ISysListExportService) getBean("sysListExportService");
		}
		return sysListExportService;
	}

	/**
	 * 按导出设置（参数fdId）导出该模型的数据
	 */
	public ActionForward export(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		WorkBook workBook = ((ISysTransportExportService) getServiceImp(request))
				.buildWorkBook(request.getParameter("fdId"), request.getLocale());
		new ExcelOutputImp().output(workBook, response);
		// Returns null because the workbook has already been written to the response.
		return null;
	}

	/**
	 * 下载明细表导入模板
	 */
	public ActionForward deTableExportTemplate(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Set before the service reads any parameter, since the request encoding only affects
		// parameters parsed after it is set.
		request.setCharacterEncoding("utf-8");
		response.setCharacterEncoding("utf-8");
		((ISysTransportExportService) getServiceImp(request))
				.deTableDownloadTemplate(request, response, request.getLocale());
		return null;
	}
}
