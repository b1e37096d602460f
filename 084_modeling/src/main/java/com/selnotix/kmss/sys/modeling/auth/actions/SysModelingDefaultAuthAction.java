/*
 * Opens the default permission page for either a modeling flow or an app model, chosen by which id
 * the request carries. The record is loaded through its own service and copied into a fresh
 * instance of the form class it names. That form is then put on the request under its form name
 * for the page to render. A flow id sends the user to the flow variant of the page, and otherwise
 * the plain load page is used; any error leads to the failure page.
 */
package com.selnotix.kmss.sys.modeling.auth.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.sys.modeling.auth.service.ISysModelingDefaultAuthService;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppFlow;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppFlowService;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppModelService;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SysModelingDefaultAuthAction extends ExtendAction {
    /**
     * Flow service cache, filled on first call to getFlowServiceImp.
     */
    protected IModelingAppFlowService modelingAppFlowService;
    /**
     * Default-auth service cache, filled on first call to getServiceImp.
     */
    protected ISysModelingDefaultAuthService modelingDefaultAuthService;

    /**
     * App model service cache, null until getModelingAppModelService first runs.
     */
    private IModelingAppModelService modelingAppModelService;

    /**
     * Looks up the flow service bean on first call and keeps it in modelingAppFlowService for
     * later calls.
     */
    protected IModelingAppFlowService getFlowServiceImp(HttpServletRequest request) {
        if (modelingAppFlowService == null) {
            modelingAppFlowService = (IModelingAppFlowService) getBean("modelingAppFlowService");
        }
        return modelingAppFlowService;
    }

    @Override
    protected IBaseService getServiceImp(HttpServletRequest request) {
        if (modelingDefaultAuthService == null) {
            modelingDefaultAuthService = (ISysModelingDefaultAuthService) getBean("modelingDefaultAuthService");
        }
        return modelingDefaultAuthService;
    }

    protected IModelingAppModelService getModelingAppModelService() {
        if (modelingAppModelService == null) {
            modelingAppModelService = (IModelingAppModelService) getBean("modelingAppModelService");
        }
        return modelingAppModelService;
    }

    public ActionForward load(ActionMapping mapping, ActionForm form, HttpServletRequest request,
                              HttpServletResponse response) throws Exception {
        TimeCounter.logCurrentTime("Action-load", true, getClass());
        KmssMessages messages = new KmssMessages();
        ModelingAppFlow appFlow = null;
        ModelingAppModel mam = null;
        String fdAppModelId = request.getParameter("fdAppModelId");
        String fdAppFlowId = request.getParameter("fdAppFlowId");
        boolean hasFlow = false;
        try {
            IExtendForm extendForm = null;
            // Both ids may be given. In that case both forms are put on the request, the flow form
            // first and then the app model form.
            if (StringUtil.isNotNull(fdAppFlowId)) {
                appFlow = (ModelingAppFlow) getFlowServiceImp(request).findByPrimaryKey(fdAppFlowId);
                hasFlow = true;
                extendForm = (IExtendForm) appFlow.getFormClass().newInstance();
                // The flow form gets its id set explicitly here; the app model form below does
                // not.
                extendForm.setFdId(fdAppFlowId);
                // The field is used directly here and is non-null only because getFlowServiceImp
                // ran just above, so that call must stay first.
                modelingAppFlowService.convertModelToForm(extendForm, appFlow, new RequestContext(request));
                request.setAttribute(getFormName(extendForm, request), extendForm);
            }
            if (StringUtil.isNotNull(fdAppModelId)) {
                mam = (ModelingAppModel) getModelingAppModelService().findByPrimaryKey(fdAppModelId);
                extendForm = (IExtendForm) mam.getFormClass().newInstance();
                // As with the flow, the field is non-null only because getModelingAppModelService
                // ran on the line above.
                modelingAppModelService.convertModelToForm(extendForm, mam, new RequestContext(request));
                request.setAttribute(getFormName(extendForm, request), extendForm);
            }
        } catch (Exception e) {
            // An exception in either branch is collected, and the user gets the failure page with
            // a back button.
            messages.addError(e);
        }

        TimeCounter.logCurrentTime("Action-load", false, getClass());
        if (messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages).addButton(0)
                    .save(request);
            return getActionForward("failure", mapping, form, request, response);
        }
        // A flow id decides the view even when an app model id was also given and loaded.
        if (hasFlow) {
            return getActionForward("load4Flow", mapping, form, request, response);
        }
        return getActionForward("load", mapping, form, request, response);
    }
}
