/*
 * Handles FsscCtripModel records. It lists them with a query built from request parameters,
 * ordered and then extended by FsscCtripUtil helpers, and it prepares new forms through the model
 * service. It also adds updateInit, which runs the service's updateInit and reports success or
 * failure to the caller as a small JSON body instead of forwarding to a page.
 */
package com.selnotix.kmss.fssc.ctrip.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.fssc.ctrip.forms.FsscCtripModelForm;
import com.selnotix.kmss.fssc.ctrip.model.FsscCtripModel;
import com.selnotix.kmss.fssc.ctrip.service.IFsscCtripModelService;
import com.selnotix.kmss.fssc.ctrip.util.FsscCtripUtil;
import com.selnotix.kmss.util.HQLHelper;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

public class FsscCtripModelAction extends ExtendAction {
	private IFsscCtripModelService fsscCtripModelService;
	
	@Override
	public IBaseService getServiceImp(HttpServletRequest request) {
		// Looked up by bean name only while the field is null, then reused on this action.
		if (fsscCtripModelService == null) {
			fsscCtripModelService = (IFsscCtripModelService) getBean(
					"fsscCtripModelService");
		}
		return fsscCtripModelService;
	}
	
	@Override
	public void changeFindPageHQLInfo(HttpServletRequest request,
			HQLInfo hqlInfo) throws Exception {
		// Same sequence as the other list actions: builder first, then ordering based on what it
		// set, then the date and model helpers.
		HQLHelper.by(request).buildHQLInfo(hqlInfo, FsscCtripModel.class);
		// 处理排序
		hqlInfo.setOrderBy(getFindPageOrderBy(request, hqlInfo.getOrderBy()));
		FsscCtripUtil.buildHqlInfoDate(hqlInfo, request, FsscCtripModel.class);
		FsscCtripUtil.buildHqlInfoModel(hqlInfo, request);
	}
	
	@Override
	public ActionForm createNewForm(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// 调用基类中的方法完成FORM和MODEL的转化
		FsscCtripModelForm fsscCtripModelForm = (FsscCtripModelForm) super.createNewForm(
				mapping, form, request, response);
		// 将字典表信息放入request域提供给jsp页面进行取值显示
		((IFsscCtripModelService) getServiceImp(request)).initFormSetting(
				(IExtendForm) form, new RequestContext(request));
		return fsscCtripModelForm;
	}
	
	/**
	 * The result is always the JSON {"fdIsBoolean":"true"} or {"fdIsBoolean":"false"}, with string
	 * values rather than JSON booleans.
	 */
	public ActionForward updateInit(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject json=new JSONObject();
		try {
			((IFsscCtripModelService) getServiceImp(request)).updateInit();
			json.put("fdIsBoolean", "true");
		}catch (Exception e) {
			// Any exception from updateInit is caught here and only turns the flag to "false";
			// nothing about the exception reaches the response.
			json.put("fdIsBoolean", "false");
		}
		// The encoding is set before getWriter is called, because the servlet API ignores it once
		// the writer has been obtained.
		response.setCharacterEncoding("UTF-8");
		response.getWriter().write(json.toString());
		// Returning null means no forward follows, so the written JSON is the entire response.
		return null;
	}
}
