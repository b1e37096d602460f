/*
 * Web action for the senior details-table export. It sends both the data export and the template
 * download to one export service bean, hands that bean the response and returns no forward. Both
 * service beans are fetched from the container on first use and then kept in fields, so each
 * action instance does one lookup per bean. The overridden getServiceImp and
 * getSysListExportService hooks make inherited actions use these same beans.
 */
package com.selnotix.kmss.sys.transport.actions;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.transport.service.ISysListExportService;
import com.selnotix.kmss.sys.transport.service.ISysTransportSeniorExportService;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SysTransportSeniorExportAction extends SysTransportExportAction {

	private ISysTransportSeniorExportService sysTransportSeniorExportService;
	protected ISysListExportService sysListExportService;

	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		return getService();
	}

	/**
	 * Looks the bean up by name on the first call and stores it, so later calls skip getBean.
	 */
	private ISysTransportSeniorExportService getService() {
		if (sysTransportSeniorExportService == null) {
			sysTransportSeniorExportService = (ISysTransportSeniorExportService)getBean("sysTransportSeniorExportService");
		}
		return sysTransportSeniorExportService;
	}

	@Override
	protected ISysListExportService getSysListExportService(HttpServletRequest request) {
		if (this.sysListExportService == null) {
			this.sysListExportService = ((ISysListExportService)getBean("sysListExportService"));
		}
		return this.sysListExportService;
	}

	private Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * 高级明细表导出数据到excel
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward exportDataResult(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
			Locale locale = request.getLocale();
			// The locale comes from ResourceUtil.getLocaleByUser, not from the request. Null is
			// returned because the response is passed to the service instead of forwarding.
			getService().detailsTableExportData(request, response, ResourceUtil.getLocaleByUser());
			return null;
	}

	@Override
	public ActionForward deTableExportTemplate(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		Locale locale = request.getLocale();
		// Both encodings are set before the service runs, because a request encoding only affects
		// parameters read after it is set.
		request.setCharacterEncoding("utf-8");
		response.setCharacterEncoding("utf-8");
		getService().deTableDownloadTemplate(request, response, locale);
		return null;
	}
}
