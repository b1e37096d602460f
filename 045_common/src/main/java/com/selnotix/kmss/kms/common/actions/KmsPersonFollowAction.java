/*
 * Renders the follow page by storing two JSON configurations in request attributes. One holds
 * category options for a fixed list of three knowledge model classes and the other holds tag
 * options, both built by the follow service. Double quotes in each JSON string are turned into
 * single quotes before it is stored. The service is fetched lazily through getServiceImp, which
 * narrows the return type so view can call the follow-specific methods.
 */
package com.selnotix.kmss.kms.common.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.kms.common.service.IKmsPersonFollowService;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

public class KmsPersonFollowAction extends ExtendAction {

   IKmsPersonFollowService kmsPersonFollowService;

    @Override
    protected IKmsPersonFollowService getServiceImp(HttpServletRequest request) {
        if(kmsPersonFollowService==null){
            kmsPersonFollowService = (IKmsPersonFollowService) getBean("kmsPersonFollowService");
        }
        return kmsPersonFollowService;
    }

    public ActionForward view(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
					throws Exception {
		TimeCounter.logCurrentTime("Action-followInfo", true, getClass());
		KmssMessages messages = new KmssMessages();
		request.setAttribute("followCategoryConifg",
				getServiceImp(request).getCategoryJson(getFollowModelName())
						.toString().replaceAll("\"", "'"));
		request.setAttribute("followTagConifg",
				getServiceImp(request).getTagJson().toString().replaceAll("\"", "'"));
		TimeCounter.logCurrentTime("Action-followInfo", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return mapping.findForward("failure");
		}
		return mapping.findForward("view");
	}
    
    /**
     * Builds a new list on each call with the full class names of the multidoc, multimedia and
     * wiki models passed to getCategoryJson.
     */
    private List<String> getFollowModelName() {
    	List<String> list = new ArrayList<String>();
    	list.add("com.selnotix.kmss.kms.multidoc.model.KmsMultidocKnowledge");
    	list.add("com.selnotix.kmss.kms.multimedia.model.KmsMultiMediaMain");
    	list.add("com.selnotix.kmss.kms.wiki.model.KmsWikiMain");
    	return list;
    }
}
