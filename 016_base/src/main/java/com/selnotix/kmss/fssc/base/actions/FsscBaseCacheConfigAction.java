/*
 * Cache configuration records go through the generic extend-action flow, using a lazily cached
 * service bean. List queries are built from request filters in a fixed order, and new forms are
 * passed to the service for setup after the base class creates them.
 */
package com.selnotix.kmss.fssc.base.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.fssc.base.forms.FsscBaseCacheConfigForm;
import com.selnotix.kmss.fssc.base.model.FsscBaseCacheConfig;
import com.selnotix.kmss.fssc.base.service.IFsscBaseCacheConfigService;
import com.selnotix.kmss.fssc.base.util.FsscBaseUtil;
import com.selnotix.kmss.util.HQLHelper;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FsscBaseCacheConfigAction extends ExtendAction{
	
	private IFsscBaseCacheConfigService fsscBaseCacheConfigService;

	@Override
	public IBaseService getServiceImp(HttpServletRequest request) {
		if (fsscBaseCacheConfigService == null) {
			fsscBaseCacheConfigService = (IFsscBaseCacheConfigService) getBean("fsscBaseCacheConfigService");
		}
		return fsscBaseCacheConfigService;
	}
	
	@Override
	public void changeFindPageHQLInfo(HttpServletRequest request,HQLInfo hqlInfo) throws Exception {
		HQLHelper.by(request).buildHQLInfo(hqlInfo, FsscBaseCacheConfig.class);
		hqlInfo.setOrderBy(getFindPageOrderBy(request, hqlInfo.getOrderBy()));
		FsscBaseUtil.buildHqlInfoDate(hqlInfo, request, FsscBaseCacheConfig.class);
		FsscBaseUtil.buildHqlInfoModel(hqlInfo, request);		
	}
	
	@Override
	public ActionForm createNewForm(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// The base class builds the form first. initFormSetting then receives the incoming form
		// argument and a RequestContext built from the request, and the form created by the base
		// class is returned.
		FsscBaseCacheConfigForm fsscBaseCacheConfigForm = (FsscBaseCacheConfigForm) super.createNewForm(mapping, form, request, response);
		((IFsscBaseCacheConfigService)getServiceImp(request)).initFormSetting((IExtendForm) form,new RequestContext(request));
		return fsscBaseCacheConfigForm;
	}
}
