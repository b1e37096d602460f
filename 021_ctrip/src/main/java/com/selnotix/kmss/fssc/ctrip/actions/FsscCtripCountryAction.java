/*
 * Handles country records. It lists them in country-id order, builds new forms with service
 * defaults, and starts a bulk initialisation of country data. initCountryData lets the service do
 * the work and catches any exception as a message instead of throwing it. It then saves a return
 * page with those messages and forwards to "failure" or "success" depending on whether an error
 * was recorded.
 */
package com.selnotix.kmss.fssc.ctrip.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.fssc.ctrip.forms.FsscCtripCountryForm;
import com.selnotix.kmss.fssc.ctrip.model.FsscCtripCountry;
import com.selnotix.kmss.fssc.ctrip.service.IFsscCtripCountryService;
import com.selnotix.kmss.fssc.ctrip.util.FsscCtripUtil;
import com.selnotix.kmss.util.HQLHelper;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 国家 Action
 */
public class FsscCtripCountryAction extends ExtendAction {
	
	private IFsscCtripCountryService fsscCtripCountryService;
    @Override
	public IBaseService getServiceImp(HttpServletRequest request) {
		// The service bean is looked up by name on the first call and cached for later requests.
		if (fsscCtripCountryService == null) {
            fsscCtripCountryService = (IFsscCtripCountryService) getBean("fsscCtripCountryService");
        }
		return fsscCtripCountryService;
	}

	@Override
	public void changeFindPageHQLInfo(HttpServletRequest request, HQLInfo hqlInfo) throws Exception {
		HQLHelper.by(request)
                .buildHQLInfo(hqlInfo, FsscCtripCountry.class);
        // A fixed ascending order on fdCountryId replaces whatever order buildHQLInfo set, so this
        // list does not use getFindPageOrderBy.
        hqlInfo.setOrderBy("fsscCtripCountry.fdCountryId asc");
        FsscCtripUtil.buildHqlInfoDate(hqlInfo, request, FsscCtripCountry.class);
        FsscCtripUtil.buildHqlInfoModel(hqlInfo, request);
	}

	@Override
	public ActionForm createNewForm(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
		// The base class builds the form, then the service applies its default settings using the
		// current request's context.
		FsscCtripCountryForm fsscCtripCountryForm = (FsscCtripCountryForm) super.createNewForm(mapping, form,
                request, response);
        ((IFsscCtripCountryService) getServiceImp(request)).initFormSetting((IExtendForm) form,
                new RequestContext(request));
        return fsscCtripCountryForm;
	}
	
	/**
     * 初始化国家数据
     */
	public ActionForward initCountryData(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
		// Start and end timestamps around the service call are logged under the same label so its
		// duration can be read from the logs.
		TimeCounter.logCurrentTime("Action-initCountryData", true, getClass());
        KmssMessages messages = new KmssMessages();
        try {
            ((IFsscCtripCountryService) getServiceImp(request)).initCountryData(request);
        } catch (Exception e) {
            // The exception becomes an error message, so the user sees the failure on the return
            // page rather than the request failing.
            messages.addError(e);
        }
        // The return page is saved with the messages before the outcome is checked, so both the
        // success and failure pages can show them.
        KmssReturnPage.getInstance(request).addMessages(messages).addButton(1).save(request);
        TimeCounter.logCurrentTime("Action-initCountryData", false, getClass());
        // For example, if the service throws, hasError is true and the "failure" forward is used;
        // otherwise "success".
        if (messages.hasError()) {
            return getActionForward("failure", mapping, form, request, response);
        }
        return getActionForward("success", mapping, form, request, response);
	}
}
