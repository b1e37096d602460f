/*
 * Declares a single execute step that takes the action mapping, form, request and response,
 * returns an ActionForward, and may throw any Exception.
 */
package com.selnotix.kmss.common.actions;

import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface IActionChain {
    
    public ActionForward execute(ActionMapping mapping, ActionForm form,
    		HttpServletRequest request, HttpServletResponse response) 
    		throws Exception;
}
