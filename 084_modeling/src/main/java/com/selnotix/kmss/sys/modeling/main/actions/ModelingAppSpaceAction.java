/*
 * Guards the entry page of a modeling space. When a spaceId parameter is given, the service first
 * decides whether access is allowed, then whether the space record exists. A refusal forwards to
 * "e403" and a missing record to "e404". Without a spaceId both checks are skipped and the index
 * page is shown. Exceptions are collected as messages, saved as a return page with one button, and
 * lead to "failure".
 */
package com.selnotix.kmss.sys.modeling.main.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.sys.modeling.base.space.model.ModelingAppSpace;
import com.selnotix.kmss.sys.modeling.base.space.service.IModelingAppSpaceService;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ModelingAppSpaceAction extends ExtendAction {
    /**
     * Service fetched lazily from the bean container and cached for later calls.
     */
    protected IModelingAppSpaceService modelingAppSpaceService;

    @Override
    protected IModelingAppSpaceService getServiceImp(
            HttpServletRequest request) {
        if (modelingAppSpaceService == null) {
            modelingAppSpaceService = (IModelingAppSpaceService) getBean(
                    "modelingAppSpaceService");
        }
        return modelingAppSpaceService;
    }

    public ActionForward index(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {
        KmssMessages messages = new KmssMessages();
        try {
            String spaceId = request.getParameter("spaceId");
            // The permission check runs before the record lookup, so a refused user gets the 403
            // page even for an id that has no record.
            if (StringUtil.isNotNull(spaceId)) {
                //判断访问权限
                if (!this.getServiceImp(request).isAuthEnabled(spaceId)) {
                    return getActionForward("e403", mapping, form, request, response);
                }
                //判断视图是否存在
                ModelingAppSpace space = (ModelingAppSpace) this.getServiceImp(request).findByPrimaryKey(spaceId);
                if (space == null) {
                    return getActionForward("e404", mapping, form, request, response);
                }
            }

        } catch (NoRecordException e) {
            // A NoRecordException from the lookup is reported with a fixed message saying the view
            // does not exist; any other exception is added as it is.
            messages.addError(new KmssMessage("global.message", "该视图不存在"), e);
        } catch (Exception e) {
            messages.addError(e);
        }

        if (messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages).addButton(0)
                    .save(request);
            return getActionForward("failure", mapping, form, request, response);
        } else {
            return getActionForward("index", mapping, form, request, response);
        }
    }
}
