/*
 * Lists the tag names that the signed-in user has created, for a selector widget. getTagNames
 * reads the user's tag relations through the service that getServiceImp fetches lazily. It turns
 * the tag names into unique text/value pairs and forwards to the "lui-source" view, or to
 * "failure" with the error messages.
 */
package com.selnotix.kmss.sys.tag.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.tag.model.SysTagMainRelation;
import com.selnotix.kmss.sys.tag.service.ISysTagMainRelationService;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class SysTagMainRelationAction extends ExtendAction {

    /**
     * Cached on first use by getServiceImp; stays null until then.
     */
    protected ISysTagMainRelationService sysTagMainRelationService;

    /**
     * Looks up the bean by name on the first call and returns the cached instance afterwards.
     */
    @Override
    protected IBaseService getServiceImp(HttpServletRequest request) {
        if (sysTagMainRelationService == null) {
            sysTagMainRelationService = (ISysTagMainRelationService) getBean(
                    "sysTagMainRelationService");
        }
        return sysTagMainRelationService;
    }

    public ActionForward getTagNames(ActionMapping mapping, ActionForm form,
                               HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        // Paired with the false call below to time the action; the second call also runs after a
        // caught error.
        TimeCounter.logCurrentTime("Action-getTagNames", true, getClass());
        KmssMessages messages = new KmssMessages();
        try {
            String creatorId = UserUtil.getUser().getFdId();
            HQLInfo hql = new HQLInfo();
            // Limits the query to relations whose docCreatorId is the current user's fdId.
            hql.setWhereBlock("docCreatorId =:creatorId");
            hql.setParameter("creatorId", creatorId);
            ISysTagMainRelationService evalService = (ISysTagMainRelationService) getServiceImp(request);
            List<SysTagMainRelation> modelNameList = evalService.findList(hql);
            UserOperHelper.logFindAll(modelNameList, evalService.getModelName());
            JSONArray array = new JSONArray();
            // Both "text" and "value" hold the tag name, so two relations carrying the same tag
            // build equal JSON objects; the contains check keeps only the first, e.g. three
            // relations tagged "java" yield one entry.
            for (int i = 0; i < modelNameList.size(); i++) {
                SysTagMainRelation sysTagMainRelation = modelNameList.get(i);
                String fdName = sysTagMainRelation.getFdTagName();
                String text = sysTagMainRelation.getFdTagName();
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("text", text);
                jsonObj.put("value", fdName);
                if(!array.contains(jsonObj)) {
                    array.add(jsonObj);
                }
            }
            request.setAttribute("lui-source", array);
        } catch (Exception e) {
            messages.addError(e);
        }
        TimeCounter.logCurrentTime("Action-getTagNames", false, getClass());
        // On error the messages are saved into a return page with one button before forwarding to
        // "failure"; otherwise the array set above is rendered.
        if (messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages)
                    .addButton(0).save(request);
            return mapping.findForward("failure");
        }
        return mapping.findForward("lui-source");
    }

}
