/*
 * Redirects from a model record id to the index page of the application that owns its model. The
 * id is looked up first as a simple-main record and, if none is found, as a model-main record.
 * Both share the ModelingAppModelMainBase type, whose model gives the application id. A found
 * application id ends in a browser redirect. A blank id, no record or no model leads to "e404",
 * and an exception leads to the "failure" page with its messages.
 */
package com.selnotix.kmss.sys.modeling.main.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.modeling.base.service.IModelingApplicationService;
import com.selnotix.kmss.sys.modeling.main.model.ModelingAppModelMain;
import com.selnotix.kmss.sys.modeling.main.model.ModelingAppModelMainBase;
import com.selnotix.kmss.sys.modeling.main.model.ModelingAppSimpleMain;
import com.selnotix.kmss.sys.modeling.main.service.IModelingAppModelMainService;
import com.selnotix.kmss.sys.modeling.main.service.IModelingAppSimpleMainService;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 应用-应用管理
 */
public class ModelingApplicationAction extends ExtendAction {

    /**
     * Both record services are looked up lazily from the bean container and cached. They are
     * exposed as IBaseService because only findByPrimaryKey is called on them.
     */
    protected IModelingAppSimpleMainService modelingAppSimpleMainService;
    protected IModelingAppModelMainService modelingAppModelMainService;

    protected IBaseService getModelingAppSimpleMainServiceImp(HttpServletRequest request) {
        if (modelingAppSimpleMainService == null) {
            modelingAppSimpleMainService = (IModelingAppSimpleMainService)
                    getBean("modelingAppSimpleMainService");
        }
        return modelingAppSimpleMainService;
    }

    protected IBaseService getModelingAppModelMainServiceImp(
            HttpServletRequest request) {
        if (modelingAppModelMainService == null) {
            modelingAppModelMainService = (IModelingAppModelMainService) getBean(
                    "modelingAppModelMainService");
        }
        return modelingAppModelMainService;
    }

    /**
     * Main service of the action, as returned by getServiceImp; appIndexPage itself does not use
     * it.
     */
    protected IModelingApplicationService modelingApplicationService;

    @Override
    protected IModelingApplicationService getServiceImp(
            HttpServletRequest request) {
        if (modelingApplicationService == null) {
            modelingApplicationService = (IModelingApplicationService) getBean(
                    "modelingApplicationService");
        }
        return modelingApplicationService;
    }

    public ActionForward appIndexPage(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {
        KmssMessages messages = new KmssMessages();
        String fdModelMainId = request.getParameter("fdId");
        try {
            if (StringUtil.isNotNull(fdModelMainId)) {
                // Lookup order matters: a simple-main record with the id wins, and the model-main
                // service is queried only when none is found. An id present in both therefore
                // resolves to the simple record.
                ModelingAppModelMainBase base = null;
                ModelingAppSimpleMain model = (ModelingAppSimpleMain) this
                        .getModelingAppSimpleMainServiceImp(request).findByPrimaryKey(fdModelMainId, ModelingAppSimpleMain.class,
                                true);
                if (model == null) {
                    base = (ModelingAppModelMain) this
                            .getModelingAppModelMainServiceImp(request).findByPrimaryKey(fdModelMainId, ModelingAppModelMain.class,
                                    true);
                } else{
                    base = model;
                }
                // Example: the id of a simple record whose model belongs to an application with id
                // X redirects to the context path plus "/sys/modeling/main/index.jsp?fdAppId=X".
                if (base != null && base.getFdModel() != null) {
                    String appId = base.getFdModel().getFdApplication()
                            .getFdId();
                    if (StringUtil.isNotNull(appId)) {
                        String url = request.getContextPath()
                                + "/sys/modeling/main/index.jsp?fdAppId="
                                + appId;
                        // sendRedirect commits the response, so null is returned to stop any
                        // further forward.
                        response.sendRedirect(url);
                        return null;
                    }
                }
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            messages.addError(e);
        }
        // Reaching this point without an error means the id was blank or nothing resolved to an
        // application, which is reported as not found.
        if (messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages)
                    .addButton(0).save(request);
            return getActionForward("failure", mapping, form, request,
                    response);
        } else {
            return getActionForward("e404", mapping, form, request, response);
        }
    }

}
