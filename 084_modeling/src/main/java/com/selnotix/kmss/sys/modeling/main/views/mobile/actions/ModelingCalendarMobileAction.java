/*
 * Serves calendar data for a mobile view as a JSON array written straight into the response body.
 * The calendar service is fetched from the bean container on first use and then cached. indexData
 * checks access for "businessId", lets the service build the data into the request, then writes
 * the "datas" request attribute and returns no forward.
 */
package com.selnotix.kmss.sys.modeling.main.views.mobile.actions;

import com.alibaba.fastjson.JSONArray;
import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.sys.modeling.base.formlog.action.ModelingFieldMappingDataAction;
import com.selnotix.kmss.sys.modeling.main.views.mobile.service.IModelingCalendarMobileService;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModelingCalendarMobileAction extends ModelingFieldMappingDataAction {

	private Logger logger = LoggerFactory.getLogger(this.getClass());

	private IModelingCalendarMobileService modelingCalendarMobileService;

	@Override
	public IModelingCalendarMobileService getServiceImp(HttpServletRequest request) {

		// Set by the first getBean lookup and reused on later calls.
		if (modelingCalendarMobileService == null) {
			modelingCalendarMobileService = (IModelingCalendarMobileService) getBean("modelingCalendarMobileService");
		}
		return modelingCalendarMobileService;
	}

	public ActionForward indexData(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws IOException {
		KmssMessages messages = new KmssMessages();// 错误信息
		request.setCharacterEncoding("UTF-8");
		response.setContentType("text/html;charset=utf-8");
		JSONArray json = new JSONArray();
		try {
			String businessId = request.getParameter("businessId");
			// When access is denied, buildIndex is skipped, so the reply is whatever "datas"
			// already holds, or "[]".
			if (getServiceImp(request).isAuthEnabled(businessId)) {
				getServiceImp(request).buildIndex(request);
			}
			// 返回数据
			json = (JSONArray) request.getAttribute("datas");
			// A missing "datas" attribute is written as "[]", so the client always receives an
			// array on success.
			response.getWriter().write(json == null ? "[]" : json.toString());

		}catch (NoRecordException e) {
			messages.addError(new KmssMessage("global.message", "该视图不存在"), e);
		} catch (Exception e) {
			messages.addError(e);
		}
		// There is no error page: a failure only sets status 500, and the method returns null in
		// every case.
		if (messages.hasError()) {
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
		return null;
	}
}
