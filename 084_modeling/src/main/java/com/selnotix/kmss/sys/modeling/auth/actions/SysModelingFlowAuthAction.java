/*
 * Shows and saves who may edit and read a modeling flow. load fetches the flow by fdAppFlowId and
 * puts several things on the request: editor and reader ids and names as semicolon-joined strings,
 * the same people as JSON arrays of {id, name}, the not-reader flag as "checked" or empty, and the
 * flow itself. ajaxSave passes the submitted id strings and flag unchanged to the flow service and
 * answers with an errcode/errmsg JSON object.
 */
package com.selnotix.kmss.sys.modeling.auth.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppFlow;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppFlowService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class SysModelingFlowAuthAction extends ExtendAction {
    protected IModelingAppFlowService modelingAppFlowService;

    /**
     * Looks up the flow service on first call and caches it in modelingAppFlowService.
     */
    @Override
    protected IModelingAppFlowService getServiceImp(HttpServletRequest request) {
        if (modelingAppFlowService == null) {
            modelingAppFlowService = (IModelingAppFlowService) getBean("modelingAppFlowService");
        }
        return modelingAppFlowService;
    }

    public ActionForward load(ActionMapping mapping, ActionForm form, HttpServletRequest request,
                              HttpServletResponse response) throws Exception {
        TimeCounter.logCurrentTime("Action-load", true, getClass());
        KmssMessages messages = new KmssMessages();
        ModelingAppFlow appFlow;
        try {
            String fdAppFlowId = request.getParameter("fdAppFlowId");
            appFlow = (ModelingAppFlow) getServiceImp(request).findByPrimaryKey(fdAppFlowId);
            // Stays "[]" when the flow has no editors.
            JSONArray jaeditor = new JSONArray();
            if (!appFlow.getAuthEditors().isEmpty()) {
                // joinProperty yields the ids in element 0 and the names in element 1, each joined
                // by ";". For example, editors (u1, Ann) and (u2, Bob) give "u1;u2" and "Ann;Bob",
                // then [{"id":"u1","name":"Ann"},{"id":"u2","name":"Bob"}].
                String[] idsAndNames = ArrayUtil.joinProperty(appFlow.getAuthEditors(), "fdId:fdName", ";");
                request.setAttribute("authEditorIds", idsAndNames[0]);
                request.setAttribute("authEditorNames", idsAndNames[1]);
                String[] ids = idsAndNames[0].split(";");
                String[] names = idsAndNames[1].split(";");
                // Names are paired with ids by position in the two split arrays, and the loop runs
                // over the id count.
                for (int i = 0; i < ids.length; i++) {
                    JSONObject jo = new JSONObject();
                    jo.accumulate("id", ids[i]);
                    jo.accumulate("name", names[i]);
                    jaeditor.add(jo);
                }
            }
            JSONArray jareader = new JSONArray();
            // Readers are handled exactly as editors. With an empty set, the id and name
            // attributes are not set at all and the JSON attribute is "[]".
            if (!appFlow.getAuthReaders().isEmpty()) {
                String[] idsAndNames = ArrayUtil.joinProperty(appFlow.getAuthReaders(), "fdId:fdName", ";");
                request.setAttribute("authReaderIds", idsAndNames[0]);
                request.setAttribute("authReaderNames", idsAndNames[1]);
                String[] ids = idsAndNames[0].split(";");
                String[] names = idsAndNames[1].split(";");
                for (int i = 0; i < ids.length; i++) {
                    JSONObject jo = new JSONObject();
                    jo.accumulate("id", ids[i]);
                    jo.accumulate("name", names[i]);
                    jareader.add(jo);
                }
            }
            request.setAttribute("showAuthEditorValues", jaeditor.toString());
            request.setAttribute("showAuthReaderValues", jareader.toString());
            // A null flag and false both render as unchecked (an empty string); only true gives
            // "checked".
            request.setAttribute("authNotReaderFlag", appFlow.getAuthNotReaderFlag() == null ? ""
                    : (appFlow.getAuthNotReaderFlag() ? "checked" : ""));
            request.setAttribute("appFlow", appFlow);
        } catch (Exception e) {
            // Any exception while loading or building these attributes sends the user to the
            // failure page instead of load.
            messages.addError(e);
        }

        TimeCounter.logCurrentTime("Action-load", false, getClass());
        if (messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages).addButton(0)
                    .save(request);
            return getActionForward("failure", mapping, form, request, response);
        }
        return getActionForward("load", mapping, form, request, response);
    }

    public ActionForward ajaxSave(ActionMapping mapping, ActionForm form, HttpServletRequest request,
                                  HttpServletResponse response) throws Exception {
        JSONObject json = new JSONObject();

        try {

            String fdAppFlowId = request.getParameter("fdAppFlowId");
            String authEditorIds = request.getParameter("authEditorIds");
            String authReaderIds = request.getParameter("authReaderIds");
            String authNotReaderFlag = request.getParameter("authNotReaderFlag");
            // The raw request strings, possibly null, go to the service as they are, and parsing
            // the id lists and the flag is left to saveFlowAuth.
            getServiceImp(request).saveFlowAuth(fdAppFlowId, authEditorIds, authReaderIds, authNotReaderFlag);
            // errcode 0 with the localized success text tells the caller the settings were stored.
            json.put("errcode", 0);
            json.put("errmsg",
                    ResourceUtil.getString("sys-modeling-auth:sysModelingAuth.saveRoleAuth.process.set.success"));
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            // On failure, errcode is 1 and errmsg is the localized error text with the exception
            // message appended.
            json.put("errcode", 1);
            json.put("errmsg",
                    ResourceUtil.getString("sys-modeling-auth:sysModelingAuth.saveRoleAuth.process.set.error")
                            + ex.getMessage());
        }
        // Writes the JSON body itself and returns null so no forward is followed.
        response.setContentType("application/jsonp");
        response.setCharacterEncoding("utf-8");
        response.getWriter().write(json.toString());
        return null;
    }

}
