/*
 * Handles requests for temporary document numbers and writes JSON straight to the response. One
 * handler loads the target document by id and model name and asks the number service for a
 * temporary number. The other asks the service to delete a buffered number. Both return no forward
 * page.
 */
package com.selnotix.kmss.km.imissive.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.km.imissive.service.IKmImissiveNumberService;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

public class KmImissiveNumberAction extends ExtendAction {

    protected IKmImissiveNumberService kmImissiveNumberService;

    @Override
    protected IKmImissiveNumberService getServiceImp(HttpServletRequest request) {
        // The numbering service is fetched from the bean container once and reused on later
        // requests.
        if (kmImissiveNumberService == null) {
            kmImissiveNumberService = (IKmImissiveNumberService) getBean(
                    "kmImissiveNumberService");
        }
        return kmImissiveNumberService;
    }

    /**
     * Produces {"docNum": number} when a number is found, {} when fdNumberId is empty or no number
     * comes back, and {"hasError":"true"} when loading or numbering throws.
     */
    public ActionForward getTempNumFromDb(ActionMapping mapping,
            ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        TimeCounter.logCurrentTime("Action-getTempNumFromDb", true,
                this.getClass());
        KmssMessages messages = new KmssMessages();
        String fdNumberId = request.getParameter("fdNumberId");
        String fdModelId = request.getParameter("fdModelId");
        String fdModelName = request.getParameter("fdModelName");
        String docNum = "";
        JSONObject json = new JSONObject();
        try {
            if (StringUtil.isNotNull(fdNumberId)) {
                // The document is loaded by its id and model name so the service can build the
                // number from that document.
                IBaseModel baseModel = getServiceImp(request)
                        .findByPrimaryKey(fdModelId, fdModelName, true);
                docNum = getServiceImp(request).getTempNumFromDb(fdNumberId, baseModel);
            }
        } catch (Exception e) {
            messages.addError(e);
            e.printStackTrace();
            json.put("hasError", "true");
        }
        // The messages are also stored in the return page, even though the caller reads only the
        // JSON.
        KmssReturnPage.getInstance(request).addMessages(messages).addButton(1)
                .save(request);
        TimeCounter.logCurrentTime("Action-getTempNumFromDb", false,
                this.getClass());
        // For example, a returned "2024-015" gives {"docNum":"2024-015"}, while an empty result
        // adds no key.
        if (StringUtil.isNotNull(docNum)) {
            json.put("docNum", docNum);
        }
        // The encoding must be set before getWriter is first called, or the writer ignores it.
        response.setCharacterEncoding("UTF-8");
        response.getWriter().append(json.toString());
        response.getWriter().flush();
        response.getWriter().close();
        // The body has already been written and closed, so no forward follows.
        return null;
    }

    /**
     * The buffered number is deleted only when fdNumberId is present. The reply is {} on success
     * and {"hasError":"true"} when the delete throws.
     */
    public ActionForward delTempNumFromDb(ActionMapping mapping,
            ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        TimeCounter.logCurrentTime("Action-delTempNumFromDb", true,
                this.getClass());
        KmssMessages messages = new KmssMessages();
        String fdNumberId = request.getParameter("fdNumberId");
        String docBufferNum = request.getParameter("docBufferNum");
        String docNum = "";
        JSONObject json = new JSONObject();
        try {
            if (StringUtil.isNotNull(fdNumberId)) {
                getServiceImp(request).deleteTempNumFromDb(fdNumberId, docBufferNum);
            }
        } catch (Exception e) {
            messages.addError(e);
            e.printStackTrace();
            json.put("hasError", "true");
        }
        KmssReturnPage.getInstance(request).addMessages(messages).addButton(1)
                .save(request);
        TimeCounter.logCurrentTime("Action-delTempNumFromDb", false,
                this.getClass());
        if (StringUtil.isNotNull(docNum)) {
            json.put("docNum", docNum);
        }
        // The same writer sequence as above applies, with the encoding set before the first
        // getWriter call.
        response.setCharacterEncoding("UTF-8");
        response.getWriter().append(json.toString());
        response.getWriter().flush();
        response.getWriter().close();
        return null;
    }
}
