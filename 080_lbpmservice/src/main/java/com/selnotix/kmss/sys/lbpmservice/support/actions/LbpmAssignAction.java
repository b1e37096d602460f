/*
 * Receives workflow assignment submissions and reports the outcome. The desktop entry accepts only
 * POST and writes an "&operationKey=..." fragment straight to the response body, after storing a
 * return page with messages. The mobile entry skips the method check and instead places a JSON
 * result in the "lui-source" request attribute, then forwards to the mapping of the same name. The
 * success and failure handlers render return pages, and the assignment service is looked up once
 * and cached on the instance.
 */
package com.selnotix.kmss.sys.lbpmservice.support.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.exception.UnexpectedRequestException;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.sys.lbpmservice.support.forms.LbpmAssignForm;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmAssignService;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LbpmAssignAction extends ExtendAction {

	private static final Logger logger = LoggerFactory.getLogger(LbpmAssignAction.class);

	private ILbpmAssignService lbpmAssignService;

	public ActionForward doAssign(ActionMapping mapping, ActionForm form,
	 HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		// Opens a timing span that is closed by the matching call after the work finishes.
		TimeCounter.logCurrentTime("Action-update", true, getClass());

		KmssMessages messages = new KmssMessages();

		if (logger.isDebugEnabled()) {
			logger.debug("将分发操作的流程信息提交到Action");
		}

		try {
			// A non-POST request throws, and the catch below turns it into an error message, so
			// the caller receives the failure key.
			if (!"POST".equals(request.getMethod())) {
				throw new UnexpectedRequestException();
			}
			LbpmAssignForm lbpmAssignForm = (LbpmAssignForm) form;
			getServiceImp(request).doAssign(lbpmAssignForm);
		} catch (Exception e) {
			messages.addError(e);
			logger.error("分发操作失败：", e);
		}

		TimeCounter.logCurrentTime("Action-update", false, getClass());
		// The method returns null, so the result reaches the client only through this text and the
		// saved return page, with no forward.
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).save(
					request);
			response.getWriter().print("&operationKey=failure");
		} else {
			// On success, buttons 1 and 0 are added to the return page; the failure page gets no
			// buttons.
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(1).addButton(0).save(request);
			response.getWriter().print("&operationKey=success");
		}

		return null;
	}

	public ActionForward doAssign4Mobile(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		TimeCounter.logCurrentTime("Action-update", true, getClass());
		KmssMessages messages = new KmssMessages();
		JSONObject rtnJson = new JSONObject();

		try {
			LbpmAssignForm lbpmAssignForm = (LbpmAssignForm) form;
			getServiceImp(request).doAssign(lbpmAssignForm);
		} catch (Exception e) {
			logger.error("移动处理报错", e);
			messages.addError(e);
		}

		if (messages.hasError()) {
			// The key is spelled "sucess" in both branches, so clients must read that exact key;
			// the error text is fixed and does not include the exception message.
			rtnJson.accumulate("sucess", false);
			rtnJson.accumulate("msg", "处理出错.");
		} else {
			rtnJson.accumulate("sucess", true);
		}

		request.setAttribute("lui-source", rtnJson);

		return mapping.findForward("lui-source");
	}

	public ActionForward success(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Shows a return page with no messages and button 0, then forwards to "success"; failure
		// below does the same but forwards to "failure".
		TimeCounter.logCurrentTime("Action-success", true, getClass());
		KmssMessages messages = new KmssMessages();
		KmssReturnPage.getInstance(request).addMessages(messages).addButton(
				0).save(request);
		return getActionForward("success", mapping, form, request, response);
	}

	public ActionForward failure(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-failure", true, getClass());
		KmssMessages messages = new KmssMessages();
		KmssReturnPage.getInstance(request).addMessages(messages).addButton(
				0).save(request);
		return getActionForward("failure", mapping, form, request, response);
	}

	@Override
	protected ILbpmAssignService getServiceImp(HttpServletRequest request) {
		// The bean is looked up on the first call and reused afterwards.
		if (lbpmAssignService == null) {
			lbpmAssignService = (ILbpmAssignService) getBean("lbpmAssignService");
		}
		return lbpmAssignService;
	}

}
