/*
 * Adds hotel settlement listing and form creation to ExtendAction. The list query is built from
 * request parameters, reordered, and then extended by FsscCtripUtil helpers. A new form is set up
 * by the settlement service after the base class builds it. Both hooks reach that service through
 * getServiceImp, which caches it.
 */
package com.selnotix.kmss.fssc.ctrip.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.fssc.ctrip.forms.FsscCtripHotelSettleInfoForm;
import com.selnotix.kmss.fssc.ctrip.model.FsscCtripHotelSettleInfo;
import com.selnotix.kmss.fssc.ctrip.service.IFsscCtripHotelSettleInfoService;
import com.selnotix.kmss.fssc.ctrip.util.FsscCtripUtil;
import com.selnotix.kmss.util.HQLHelper;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FsscCtripHotelSettleInfoAction extends ExtendAction {
	private IFsscCtripHotelSettleInfoService fsscCtripHotelSettleInfoService;
	
	@Override
	public IBaseService getServiceImp(HttpServletRequest request) {
		// The bean lookup runs only while the field is null, so only the first call does it.
		if (fsscCtripHotelSettleInfoService == null) {
			fsscCtripHotelSettleInfoService = (IFsscCtripHotelSettleInfoService) getBean(
					"fsscCtripHotelSettleInfoService");
		}
		return fsscCtripHotelSettleInfoService;
	}
	
	@Override
	public void changeFindPageHQLInfo(HttpServletRequest request,
			HQLInfo hqlInfo) throws Exception {
		// Order matters here: the builder fills hqlInfo, getFindPageOrderBy then starts from the
		// order it set, and the utility helpers add to the query last.
		HQLHelper.by(request).buildHQLInfo(hqlInfo, FsscCtripHotelSettleInfo.class);
		// 处理排序
		hqlInfo.setOrderBy(getFindPageOrderBy(request, hqlInfo.getOrderBy()));
		FsscCtripUtil.buildHqlInfoDate(hqlInfo, request, FsscCtripHotelSettleInfo.class);
		FsscCtripUtil.buildHqlInfoModel(hqlInfo, request);
	}
	
	/**
	 * The base class converts between form and model. initFormSetting then receives the incoming
	 * form argument and a RequestContext wrapping this request, and the form built by the base
	 * class is returned.
	 */
	@Override
	public ActionForm createNewForm(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// 调用基类中的方法完成FORM和MODEL的转化
		FsscCtripHotelSettleInfoForm fsscCtripHotelSettleInfoForm = (FsscCtripHotelSettleInfoForm) super.createNewForm(
				mapping, form, request, response);
		// 将字典表信息放入request域提供给jsp页面进行取值显示
		((IFsscCtripHotelSettleInfoService) getServiceImp(request)).initFormSetting(
				(IExtendForm) form, new RequestContext(request));
		return fsscCtripHotelSettleInfoForm;
	}
}
