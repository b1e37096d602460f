/*
 * Handles web requests for listing and removing back-links to records that are about to be
 * deleted. findQuotes asks the service for the references to the given ids. It turns them into
 * JSON and into the form's quote list, and puts both on the request for the view page.
 * saveRemoveQuoteAndDelete reads that list back from the submitted form and has the service remove
 * the references and collect the records to delete, then deletes each one through its own service.
 * All methods share one lazily fetched service, and errors go to a return page before forwarding
 * to "failure".
 */
package com.selnotix.kmss.component.bklink.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.component.bklink.forms.CompBklinkForm;
import com.selnotix.kmss.component.bklink.service.ICompBklinkService;
import com.selnotix.kmss.sys.log.util.ParseObjUtil;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.log.util.oper.UserOperContentHelper;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CompBklinkAction extends ExtendAction {
    /**
     * Cached service bean, set on the first call to getServiceImp and reused by every action
     * method after that.
     */
    private IBaseService compBklinkService = null;

    /**
     * Looks up the "compBklinkService" bean only while the cache is empty; callers cast the result
     * to ICompBklinkService, so the bean must implement it.
     */
    protected IBaseService getServiceImp(HttpServletRequest request) {
        if (compBklinkService == null) {
            compBklinkService = (IBaseService) getBean("compBklinkService");
        }
        return compBklinkService;
    }

    /**
     * Puts the submitted form on the request under its form name and forwards to "view", with the
     * work bracketed by TimeCounter start and end marks.
     */
    public ActionForward view(ActionMapping mapping, ActionForm form,
                              HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        TimeCounter.logCurrentTime("Action-view", true, getClass());
        KmssMessages messages = new KmssMessages();
        request.setAttribute(getFormName(form, request), form);
        TimeCounter.logCurrentTime("Action-view", false, getClass());
        if (messages.hasError()) {
            KmssReturnPage.getInstance(request)
                    .addMessages(messages).addButton(0)
                    .save(request);
            return getActionForward("failure", mapping, form, request,
                    response);
        }
        return getActionForward("view", mapping, form, request, response);
    }

    public ActionForward findQuotes(ActionMapping mapping, ActionForm form,
                                    HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        TimeCounter.logCurrentTime("Action-viewQuote", true, getClass());
        KmssMessages messages = new KmssMessages();
        // The deleteModelIds parameter must be present and holds ids joined by semicolons, so
        // "a1;b2" gives {"a1","b2"}; the raw string is also passed to the page as "ids" below.
        String[] deleteModelIds = request.getParameter("deleteModelIds").split(";");
        String modelName = request.getParameter("modelName");
        String mainModelName = request.getParameter("mainModelName");
        String _fdMainModelName = request.getParameter("_fdMainModelName");
        // Quotes are looked up for the given ids within modelName, while getObjectSize below
        // counts by modelName alone, so the page gets both the matching list and the total.
        List contextList = ((ICompBklinkService) getServiceImp(request)).findQuotes(deleteModelIds, modelName);
        //计算总条数
        int contextListSize = ((ICompBklinkService) getServiceImp(request)).getObjectSize(modelName);
        String modelQuoteJson = ((ICompBklinkService) getServiceImp(request)).convertListToJson(contextList);
        //将List数据转换为页面定义的form，以供页面展示使用
        form.reset(mapping, request);
        CompBklinkForm compBklinkForm = ((CompBklinkForm) form);
        compBklinkForm.setModelquoteList(contextList);
        String httpURL = request.getParameter("httpURL");
        request.setAttribute("httpURL", httpURL);
        request.setAttribute(getFormName(form, request), compBklinkForm);
        request.setAttribute("ids", request.getParameter("deleteModelIds"));
        request.setAttribute("modelName", modelName);
        request.setAttribute("mainModelName", mainModelName);
        request.setAttribute("_fdMainModelName", _fdMainModelName);
        request.setAttribute("contextListSize", contextListSize);
        request.setAttribute("searchCondition", request.getParameter("searchCondition"));
        // Builds a script statement, e.g. JSON "[{...}]" becomes "var modelQuoteJson = [{...}]",
        // for the page to embed.
        String modelQuoteScript = "var modelQuoteJson = " + modelQuoteJson;
        request.setAttribute("modelQuoteScript", modelQuoteScript);
        TimeCounter.logCurrentTime("Action-viewQuote", false, getClass());
        if (messages.hasError()) {
            KmssReturnPage.getInstance(request)
                    .addMessages(messages).addButton(0)
                    .save(request);
            return getActionForward("failure", mapping, form, request,
                    response);
        }
        return getActionForward("view", mapping, form, request, response);
    }

    /**
     * Only forwards to the "editRemoveToModel" page; no data is loaded here.
     */
    public ActionForward editRemoveToModel(ActionMapping mapping, ActionForm form,
                                           HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        TimeCounter.logCurrentTime("Action-editRemoveToModel", true, getClass());
        KmssMessages messages = new KmssMessages();
        TimeCounter.logCurrentTime("Action-editRemoveToModel", false, getClass());
        if (messages.hasError()) {
            KmssReturnPage.getInstance(request)
                    .addMessages(messages).addButton(0)
                    .save(request);
            return getActionForward("failure", mapping, form, request,
                    response);
        }
        return getActionForward("editRemoveToModel", mapping, form, request, response);
    }

    public ActionForward saveRemoveQuoteAndDelete(ActionMapping mapping, ActionForm form,
                                                  HttpServletRequest request, HttpServletResponse response) throws Exception {
        KmssMessages messages = new KmssMessages();
        try {
            TimeCounter.logCurrentTime("Action-saveRemoveQuoteAndDelete", true, getClass());
            // The form must carry the quote list posted back from the page that findQuotes built.
            CompBklinkForm compBklinkForm = (CompBklinkForm) form;
            List modeQuoteList = compBklinkForm.getModelquoteList();
            // The service fills this map with each record to delete, keyed to the service that
            // owns it, while it removes the references; the deletes themselves happen in the loop
            // below.
            Map<IBaseModel, IBaseService> mapDeleteModels = new HashMap<>();
            ((ICompBklinkService) getServiceImp(request)).saveRemoveQuoteAndDelete(modeQuoteList, mapDeleteModels);

            for (IBaseModel dyingModel : mapDeleteModels.keySet()) {
                IBaseService baseService = mapDeleteModels.get(dyingModel);
                // A delete entry goes to the user operation log only when logging is allowed for
                // this operation, and its id, display name and class are taken from the model
                // before the delete call.
                if (UserOperHelper.allowLogOper("saveRemoveQuoteAndDelete", null)) {
                    UserOperContentHelper.putDelete(dyingModel.getFdId(), ParseObjUtil.getDisplayName(dyingModel), ModelUtil.getModelClassName(dyingModel));
                }
                // Each record is deleted through the service stored for it in the map, not through
                // this component's service.
                baseService.delete(dyingModel);
            }
            mapDeleteModels = null;
            TimeCounter.logCurrentTime("Action-saveRemoveQuoteAndDelete", false, getClass());
        } catch (Exception e) {
            messages.addError(e);
        }
        if (messages.hasError()) {
            KmssReturnPage.getInstance(request)
                    .addMessages(messages).addButton(0)
                    .save(request);
            return getActionForward("failure", mapping, form, request,
                    response);
        }
        // On success the back button goes three steps back in the browser history.
        KmssReturnPage.getInstance(request)
                .addMessages(messages).addButton("button.back", "window.history.go(-3);", true)
                .save(request);
        return getActionForward("success", mapping, form, request, response);
    }
}
