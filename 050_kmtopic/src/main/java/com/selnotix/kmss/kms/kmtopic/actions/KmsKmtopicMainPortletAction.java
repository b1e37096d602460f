/*
 * Serves a portlet data feed for topic entries. getKmsKmtopicMain asks the portlet service for a
 * JSON array, stores it on the request and forwards to the "lui-source" view, or forwards to
 * "lui-failure" when the lookup throws. The category, main and portlet services are each fetched
 * by bean name on first use and kept in fields for later calls. getParentProperty gives the
 * inherited DataAction logic the fixed property name docCategory.
 */
package com.selnotix.kmss.kms.kmtopic.actions;

import com.selnotix.kmss.common.actions.DataAction;
import com.selnotix.kmss.kms.kmtopic.service.IKmsKmtopicCategoryService;
import com.selnotix.kmss.kms.kmtopic.service.IKmsKmtopicMainService;
import com.selnotix.kmss.kms.kmtopic.service.spring.KmsKmtopicPortletService;
import com.selnotix.kmss.util.KmssMessages;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;

import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

public class KmsKmtopicMainPortletAction extends DataAction {


    protected IKmsKmtopicCategoryService kmsKmtopicCategoryService;


    @Override
    protected IKmsKmtopicCategoryService getCategoryServiceImp(
            HttpServletRequest request) {
        if (kmsKmtopicCategoryService == null) {
            kmsKmtopicCategoryService = (IKmsKmtopicCategoryService) getBean("kmsKmtopicCategoryService");
        }
        return kmsKmtopicCategoryService;
    }

    protected IKmsKmtopicMainService kmsKmtopicMainService;

    /**
     * Fixed property name that the inherited DataAction code reads.
     */
    protected String getParentProperty() {
        return "docCategory";
    }

    @Override
    protected IKmsKmtopicMainService getServiceImp(HttpServletRequest request) {
        if (kmsKmtopicMainService == null) {
            kmsKmtopicMainService = (IKmsKmtopicMainService) getBean("kmsKmtopicMainService");
        }
        return kmsKmtopicMainService;
    }
    
    private KmsKmtopicPortletService kmsKmtopicPortletService;
	/**
	 * Private and typed to the concrete service class, so only this action uses it; the cast
	 * throws ClassCastException if the named bean is of another type.
	 */
	private KmsKmtopicPortletService getKmtopicPortletServiceImp(HttpServletRequest request) {
    	if(kmsKmtopicPortletService == null){
    		kmsKmtopicPortletService = (KmsKmtopicPortletService) getBean("kmsKmtopicPortletService");  		
    	}
    	return kmsKmtopicPortletService;
    }
	
	public ActionForward getKmsKmtopicMain(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        KmssMessages messages = new KmssMessages();
        try {
            // Any exception thrown here is caught, printed and recorded, so the method itself can
            // fail only through errors raised while forwarding.
            JSONArray rtnArray = this.getKmtopicPortletServiceImp(request).findPortlet(request);
			request.setAttribute("lui-source", rtnArray);
        } catch (Exception e) {
            e.printStackTrace();
            messages.addError(e);
        }
        if (messages.hasError()) {
            return mapping.findForward("lui-failure");
        }else{
        	return getActionForward("lui-source", mapping, form, request, response);
        }
    }
}
