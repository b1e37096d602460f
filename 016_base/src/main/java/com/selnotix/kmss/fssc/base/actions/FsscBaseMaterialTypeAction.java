/*
 * Handles the list and new-entry requests for material types in the same way as the material
 * information action. The type service is looked up by bean name on first use and cached in a
 * field. The list query passes through HQLHelper, the sort-order step and FsscBaseUtil's date and
 * model conditions, in that order. A new form comes from the base class and then goes through the
 * service's initFormSetting.
 */
package com.selnotix.kmss.fssc.base.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.fssc.base.forms.FsscBaseMaterialTypeForm;
import com.selnotix.kmss.fssc.base.model.FsscBaseMaterialType;
import com.selnotix.kmss.fssc.base.service.IFsscBaseMaterialTypeService;
import com.selnotix.kmss.fssc.base.util.FsscBaseUtil;
import com.selnotix.kmss.util.HQLHelper;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FsscBaseMaterialTypeAction extends ExtendAction {
	/**
	 * Filled by getServiceImp from the bean named "fsscBaseMaterialTypeService"; every later call
	 * reuses it.
	 */
	private IFsscBaseMaterialTypeService fsscBaseMaterialTypeService;

	@Override
	public IBaseService getServiceImp(HttpServletRequest request) {
		if (fsscBaseMaterialTypeService == null) {
			fsscBaseMaterialTypeService = (IFsscBaseMaterialTypeService) getBean("fsscBaseMaterialTypeService");
		}
		return fsscBaseMaterialTypeService;
	}
	
	@Override
	public void changeFindPageHQLInfo(HttpServletRequest request,
			HQLInfo hqlInfo) throws Exception {
		// Request-driven conditions come first, because the next line reads the order-by that this
		// step may have set on hqlInfo.
		HQLHelper.by(request).buildHQLInfo(hqlInfo,
				FsscBaseMaterialType.class);
		hqlInfo.setOrderBy(getFindPageOrderBy(request, hqlInfo.getOrderBy()));
		FsscBaseUtil.buildHqlInfoDate(hqlInfo, request, FsscBaseMaterialType.class);
		FsscBaseUtil.buildHqlInfoModel(hqlInfo, request);
	}
	
	@Override
    public ActionForm createNewForm(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
		// The base class creates the form that is returned, and the service is then given the
		// incoming form argument with a RequestContext built from the request.
		FsscBaseMaterialTypeForm fsscBaseMaterialTypeForm = (FsscBaseMaterialTypeForm) super.createNewForm(mapping, form, request, response);
        ((IFsscBaseMaterialTypeService)getServiceImp(request)).initFormSetting((IExtendForm)form,new RequestContext(request));
		return fsscBaseMaterialTypeForm;
    }
}
