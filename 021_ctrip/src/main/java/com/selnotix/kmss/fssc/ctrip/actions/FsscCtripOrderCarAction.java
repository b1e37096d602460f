/*
 * Gives car orders the standard ExtendAction list and create behaviour. Listing builds an HQL
 * query from request parameters, applies ordering, then extends it with FsscCtripUtil helpers. New
 * forms come from the base class and are then initialised by the car order service.
 */
package com.selnotix.kmss.fssc.ctrip.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.fssc.ctrip.forms.FsscCtripOrderCarForm;
import com.selnotix.kmss.fssc.ctrip.model.FsscCtripOrderCar;
import com.selnotix.kmss.fssc.ctrip.service.IFsscCtripOrderCarService;
import com.selnotix.kmss.fssc.ctrip.util.FsscCtripUtil;
import com.selnotix.kmss.util.HQLHelper;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FsscCtripOrderCarAction extends ExtendAction {
	private IFsscCtripOrderCarService fsscCtripOrderCarService;
	
	@Override
	public IBaseService getServiceImp(HttpServletRequest request) {
		// The first call fetches the bean by name and caches it; later calls return the cached
		// reference.
		if (fsscCtripOrderCarService == null) {
			fsscCtripOrderCarService = (IFsscCtripOrderCarService) getBean(
					"fsscCtripOrderCarService");
		}
		return fsscCtripOrderCarService;
	}
	
	@Override
	public void changeFindPageHQLInfo(HttpServletRequest request,
			HQLInfo hqlInfo) throws Exception {
		// The ordering step reads the order set by this builder, so the two lines must stay in
		// this sequence, with the utility helpers applied last.
		HQLHelper.by(request).buildHQLInfo(hqlInfo, FsscCtripOrderCar.class);
		// 处理排序
		hqlInfo.setOrderBy(getFindPageOrderBy(request, hqlInfo.getOrderBy()));
		FsscCtripUtil.buildHqlInfoDate(hqlInfo, request, FsscCtripOrderCar.class);
		FsscCtripUtil.buildHqlInfoModel(hqlInfo, request);
	}
	
	/**
	 * initFormSetting is given the form argument and a RequestContext over the request, after the
	 * base class has built the form that is returned.
	 */
	@Override
	public ActionForm createNewForm(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// 调用基类中的方法完成FORM和MODEL的转化
		FsscCtripOrderCarForm fsscCtripOrderCarForm = (FsscCtripOrderCarForm) super.createNewForm(
				mapping, form, request, response);
		// 将字典表信息放入request域提供给jsp页面进行取值显示
		((IFsscCtripOrderCarService) getServiceImp(request)).initFormSetting(
				(IExtendForm) form, new RequestContext(request));
		return fsscCtripOrderCarForm;
	}
}
