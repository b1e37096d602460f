/*
 * Gives actions two helpers: choosing a forward from the request, and building JSON replies that
 * carry a numeric "code", 200 on success and 300 on error with the text under "msg".
 */
package com.selnotix.kmss.kms.common.hiezbase.base;

import com.selnotix.kmss.common.actions.BaseAction;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

public abstract class HiezBaseAction extends BaseAction {
	private static final int CODE_SUCCESS = 200;

	private static final int CODE_ERROR = 300;

	private static final String RESP_CODE_KEY = "code";

	private static final String REPS_ERROR_MSG_KE = "msg";

	protected ActionForward getActionForward(String defaultForward,
			ActionMapping mapping, ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response) {
		String para = request.getParameter("forward");
		// A non-empty "forward" parameter replaces the default unless it is exactly "failure";
		// e.g. forward=edit returns mapping.findForward("edit"), while forward=failure keeps
		// defaultForward.
		if (!StringUtil.isNull(para)
				&& !"failure".equals(para)) {
			defaultForward = para;
		}
		return mapping.findForward(defaultForward);
	}

	protected JSONObject success(JSONObject result) throws Exception {
		// Writes into the caller's object and returns that same instance, replacing any "code"
		// already there.
		result.put(RESP_CODE_KEY, CODE_SUCCESS);
		return result;
	}

	protected JSONObject error(Throwable e) {
		// Only getMessage() is sent, so the exception type and stack do not reach the reply.
		return error(e.getMessage());
	}

	protected JSONObject error(String message) {
		JSONObject object = new JSONObject();
		object.put(RESP_CODE_KEY, CODE_ERROR);
		object.put(REPS_ERROR_MSG_KE, message);
		return object;
	}
}
