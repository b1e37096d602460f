/*
 * Web action for form table maintenance. It writes the submitted hbm text for an entity and
 * rebuilds the session, and it checks that an entity's config info can be read. Each outcome is
 * reported as a short UTF-8 plain-text message, and the forward request parameter can override the
 * default forward.
 */
package com.selnotix.kmss.sys.xform.actions;

import com.selnotix.kmss.common.actions.BaseAction;
import com.selnotix.kmss.sys.xform.service.HbmFileService;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class XFormAction extends BaseAction {
	@Override
	protected ActionForward getActionForward(String defaultForward,
			ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		// A non-empty forward parameter replaces the default, except "failure": forward=view picks
		// view, while forward=failure keeps the default.
		String forward = request.getParameter("forward");
		if (!StringUtil.isNull(forward) && !"failure".equals(forward)) {
			defaultForward = forward;
		}
		return mapping.findForward(defaultForward);
	}

	protected HbmFileService getHbmFileService() throws Exception {
		return (HbmFileService) getSpringApplicationContext().getBean("hbmFileService");
	}

	private void response(HttpServletResponse response, String msg) throws Exception {
		response.setContentType("text/plain;charset=UTF-8");
		response.setCharacterEncoding("UTF-8");
		// The message is sent as UTF-8 bytes straight to the output stream, after the header
		// fields are set.
		response.getOutputStream().write(msg.getBytes("UTF-8"));
	}
	
	public ActionForward updateTable(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		HbmFileService hbmFileService = getHbmFileService();
		try {
			// rebuildSession runs only after writeFile returns; if writing throws, the rebuild is
			// skipped and the failure text is sent.
			hbmFileService.writeFile(request.getParameter("entityName"), request.getParameter("hbm"));
			hbmFileService.rebuildSession();
			response(response, "更新表结构成功");
		} catch (Exception e) {
			e.printStackTrace();
			response(response, "更新表结构失败");
		}
		return null;
	}

	public ActionForward config(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		return getActionForward("edit", mapping, form, request, response);
	}

	public ActionForward findConfig(ActionMapping mapping, ActionForm form,
	    HttpServletRequest request, HttpServletResponse response) throws Exception {
	  try {
	    HbmFileService hbmFileService = getHbmFileService();
	    // The value from getConfigInfo is discarded, so the client only learns whether the call
	    // threw.
	    hbmFileService.getConfigInfo(request.getParameter("entityName"));
	    response(response, "成功");
	  } catch (Exception e) {
	    e.printStackTrace();
	    response(response, "失败");
	  }
	  return null;
	}
}
