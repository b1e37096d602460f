/*
 * Opens the attachment editing and viewing pages for a questionnaire question. editAtt and viewAtt
 * follow the same steps: build a new question form, attach the documents listed in attachmentIds
 * through the question service, and expose the form under its name when it is a new object. Each
 * then forwards to its own view, or to the failure page. editAtt also passes kmPindagateMainFdId
 * on to its page.
 */
package com.selnotix.kmss.km.pindagate.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.km.pindagate.forms.KmPindagateQuestionForm;
import com.selnotix.kmss.km.pindagate.service.IKmPindagateQuestionService;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class KmPindagateQuestionAction extends ExtendAction {

	protected IKmPindagateQuestionService kmPindagateQuestionService;

	/**
	 * Fetches the question service bean once and caches it.
	 */
	@Override
	protected IKmPindagateQuestionService getServiceImp(
			HttpServletRequest request) {
		if (kmPindagateQuestionService == null) {
			kmPindagateQuestionService = (IKmPindagateQuestionService) getBean(
					"kmPindagateQuestionService");
		}
		return kmPindagateQuestionService;
	}

	public ActionForward editAtt(ActionMapping mapping, ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		TimeCounter.logCurrentTime("Action-add", true, getClass());
		KmssMessages messages = new KmssMessages();
		String attachmentIds = request.getParameter("attachmentIds");
		request.getParameter("deletedAttachmentIds");
		String kmPindagateMainFdId = request
				.getParameter("kmPindagateMainFdId");
		// Passes the parent questionnaire id on to the edit page as a request attribute.
		request.setAttribute("kmPindagateMainFdId", kmPindagateMainFdId);
		try {
			ActionForm newForm = createNewForm(mapping, form, request,
					response);
			// 添加附件
			if (StringUtil.isNotNull(attachmentIds)) {
				// Ids are separated by semicolons, so "a;b" attaches the two ids "a" and "b". An
				// empty or missing parameter attaches nothing.
				String[] attachmentIdsArray = attachmentIds.split(";");
				getServiceImp(request).addAttachment(
						(KmPindagateQuestionForm) newForm,
						attachmentIdsArray);
			}
			// A form object different from the incoming one is stored under its form name so the
			// page finds it there.
			if (newForm != form) {
				request.setAttribute(getFormName(newForm, request), newForm);
			}
		} catch (Exception e) {
			messages.addError(e);
		}

		TimeCounter.logCurrentTime("Action-add", false, getClass());
		// Errors from form creation or attaching are collected and shown on the failure page.
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request,
					response);
		} else {
			return getActionForward("editAtt", mapping, form, request,
					response);
		}
	}

	/**
	 * Same steps as editAtt, but it forwards to viewAtt and does not pass the questionnaire id to
	 * the page.
	 */
	public ActionForward viewAtt(ActionMapping mapping, ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		TimeCounter.logCurrentTime("Action-add", true, getClass());
		KmssMessages messages = new KmssMessages();
		String attachmentIds = request.getParameter("attachmentIds");
		request.getParameter("deletedAttachmentIds");
		try {
			ActionForm newForm = createNewForm(mapping, form, request,
					response);
			// 添加附件
			if (StringUtil.isNotNull(attachmentIds)) {
				// Same semicolon split as in editAtt.
				String[] attachmentIdsArray = attachmentIds.split(";");
				getServiceImp(request).addAttachment(
						(KmPindagateQuestionForm) newForm,
						attachmentIdsArray);
			}
			if (newForm != form) {
				request.setAttribute(getFormName(newForm, request), newForm);
			}
		} catch (Exception e) {
			messages.addError(e);
		}

		TimeCounter.logCurrentTime("Action-add", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request,
					response);
		} else {
			return getActionForward("viewAtt", mapping, form, request,
					response);
		}
	}

}
