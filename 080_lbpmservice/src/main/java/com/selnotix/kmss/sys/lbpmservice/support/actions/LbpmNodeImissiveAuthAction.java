/*
 * Answers a request carrying processId and nodeId with a JSON object. Its single key,
 * nodeAuthName, holds the title the node imissive auth service gives for that pair. The service
 * bean is fetched by name on first use and kept in a field, and this action hands no base service
 * to the inherited action handling.
 */
package com.selnotix.kmss.sys.lbpmservice.support.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmNodeImissiveAuthService;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LbpmNodeImissiveAuthAction extends ExtendAction{
	
	protected final Log logger = LogFactory
			.getLog(this.getClass());
	/**
	 * Filled on the first call of getLbpmNodeImissiveAuthService, so read it through that getter;
	 * read directly, it may still be null.
	 */
	private ILbpmNodeImissiveAuthService lbpmNodeImissiveAuthService;
	
	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		return null;
	}
	
	public ILbpmNodeImissiveAuthService getLbpmNodeImissiveAuthService() {
		if(lbpmNodeImissiveAuthService == null){
			lbpmNodeImissiveAuthService = (ILbpmNodeImissiveAuthService)getBean("lbpmNodeImissiveAuthService");
		}
		return lbpmNodeImissiveAuthService;
	}
	
	/**
	 * Writes the JSON straight to the response as UTF-8, then flushes and closes the writer, so
	 * nothing else can be written after it. The method returns nothing, so no forward follows. A
	 * missing parameter reaches the service as null.
	 */
	public void queryNodeImissiveAuth(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
			throws Exception{
		JSONObject res = new JSONObject();
		String processId = request.getParameter("processId");
		String nodeId = request.getParameter("nodeId");
		String title = getLbpmNodeImissiveAuthService().getNodeImissiveAuthTitle(processId, nodeId);
		res.put("nodeAuthName", title);
		response.setCharacterEncoding("UTF-8");
		response.getWriter().print(res.toString());
		response.getWriter().flush();				
		response.getWriter().close();
	}
}
