/*
 * Serves the list and new-form pages for sync configuration records through ExtendAction, using a
 * service fetched by bean name on first use. Conditions from the request go into the list HQLInfo
 * first, then its sort order, then FsscCtripUtil's date and model filters.
 */
package com.selnotix.kmss.fssc.ctrip.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.fssc.ctrip.forms.FsscCtripSynConfigForm;
import com.selnotix.kmss.fssc.ctrip.model.FsscCtripSynConfig;
import com.selnotix.kmss.fssc.ctrip.service.IFsscCtripSynConfigService;
import com.selnotix.kmss.fssc.ctrip.util.FsscCtripUtil;
import com.selnotix.kmss.util.HQLHelper;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FsscCtripSynConfigAction extends ExtendAction {

    private IFsscCtripSynConfigService fsscCtripSynConfigService;

    @Override
    public IBaseService getServiceImp(HttpServletRequest request) {
        // The bean is fetched only while the field is null, and the cached reference is used from
        // then on.
        if (fsscCtripSynConfigService == null) {
            fsscCtripSynConfigService = (IFsscCtripSynConfigService) getBean(
                    "fsscCtripSynConfigService");
        }
        return fsscCtripSynConfigService;
    }

     /**
	  * @param request
	  * @param hqlInfo
	  * @see com.selnotix.kmss.common.actions.ExtendAction#changeFindPageHQLInfo(javax.servlet.http.HttpServletRequest, com.selnotix.kmss.common.dao.HQLInfo)
	  */
    @Override
	public void changeFindPageHQLInfo(HttpServletRequest request,
			HQLInfo hqlInfo) throws Exception {
    	HQLHelper.by(request).buildHQLInfo(hqlInfo, FsscCtripSynConfig.class);
    	// getFindPageOrderBy combines the request with the order that buildHQLInfo left in
    	// hqlInfo, and its result replaces that order.
    	hqlInfo.setOrderBy(getFindPageOrderBy(request, hqlInfo.getOrderBy()));
        // The date filter is tied to the sync config model class; the model filter is applied
        // last.
        FsscCtripUtil.buildHqlInfoDate(hqlInfo, request, FsscCtripSynConfig.class);
        FsscCtripUtil.buildHqlInfoModel(hqlInfo, request);
	}

    @Override
    public ActionForm createNewForm(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		FsscCtripSynConfigForm fsscCtripSynConfigForm = (FsscCtripSynConfigForm) super.createNewForm(mapping,
				form, request, response);
		IFsscCtripSynConfigService service = (IFsscCtripSynConfigService) getServiceImp(request);
		// initFormSetting receives the form argument, not the base-class form, while the method
		// returns the base-class form.
		service.initFormSetting((IExtendForm) form,
				new RequestContext(request));
		return fsscCtripSynConfigForm;
	}

}
