/*
 * Handles urging of supervision records and their tasks. It shows the urge page, saves an urge
 * form, and urges several selected tasks at once. No base service is supplied; the main and task
 * services are fetched lazily through their getters. Each handler records any exception in
 * KmssMessages, saves those messages with button 0, and forwards to "failure" on error and
 * otherwise to its own page.
 */
package com.selnotix.kmss.km.supervise.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.km.supervise.forms.KmSuperviseUrgeForm;
import com.selnotix.kmss.km.supervise.model.KmSuperviseMain;
import com.selnotix.kmss.km.supervise.service.IKmSuperviseMainService;
import com.selnotix.kmss.km.supervise.service.IKmSuperviseTaskService;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class KmSuperviseUrgeAction extends ExtendAction {

	private IKmSuperviseMainService kmSuperviseMainService;

	/**
	 * Returns no base service, so the handlers rely on the two getters below.
	 */
	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		return null;
	}

	public IKmSuperviseMainService getKmSuperviseMainService() {
		if (kmSuperviseMainService == null) {
			kmSuperviseMainService = (IKmSuperviseMainService) getBean(
					"kmSuperviseMainService");
		}
		return kmSuperviseMainService;
	}

	/**
	 * Cached by getKmSuperviseTaskService, which urgeTask uses.
	 */
	private IKmSuperviseTaskService kmSuperviseTaskService;

	public IKmSuperviseTaskService getKmSuperviseTaskService() {
		if (kmSuperviseTaskService == null) {
			kmSuperviseTaskService = (IKmSuperviseTaskService) getBean(
					"kmSuperviseTaskService");
		}
		return kmSuperviseTaskService;
	}

	/**
	 * 进入催办页面
	 */
	public ActionForward showUrgeSupervise(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// Logs start and end time markers around the handler under the same label.
		TimeCounter.logCurrentTime("Action-showUrgeSupervise", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			String fdMainIds = request.getParameter("fdMainIds");
			if(StringUtil.isNotNull(fdMainIds)){
				KmSuperviseUrgeForm kmSuperviseUrgeForm = (KmSuperviseUrgeForm) form;
				kmSuperviseUrgeForm.setFdMainIds(fdMainIds);
				// 单个督办时带出是否启用部门
				if(!fdMainIds.contains(",")){
					KmSuperviseMain main = (KmSuperviseMain) getKmSuperviseMainService().findByPrimaryKey(fdMainIds);
					kmSuperviseUrgeForm.setFdSysUnitEnable(String.valueOf(main.getFdSysUnitEnable()));
				}
			}
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-showUrgeSupervise", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		}
		return getActionForward("showUrgeSupervise", mapping, form, request, response);
	}

	/**
	 * 保存催办
	 */
	public ActionForward urgeSupervise(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		KmssMessages messages = new KmssMessages();
		try {
			KmSuperviseUrgeForm kmSuperviseUrgeForm = (KmSuperviseUrgeForm) form;
			// The whole urge form, including the ids set by showUrgeSupervise, is handed to the
			// main service to save.
			getKmSuperviseMainService().saveUrgeSupervise(kmSuperviseUrgeForm);
		} catch (Exception e) {
			messages.addError(e);
		}
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		}
		// The messages are saved on the success path as well, so the success page shows them with
		// button 0.
		KmssReturnPage.getInstance(request).addMessages(messages)
				.addButton(0).save(request);
		return getActionForward("success", mapping, form, request, response);
	}

	/**
	 * 批量催办
	 */
	public ActionForward urgeTask(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		KmssMessages messages = new KmssMessages();
		try {
			// Takes the ids of the rows selected in the list and passes them to the task service
			// in one call.
			String[] ids = request.getParameterValues("List_Selected");
			getKmSuperviseTaskService().saveUrgeTask(ids);
		} catch (Exception e) {
			messages.addError(e);
		}
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).addButton(0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		}
		KmssReturnPage.getInstance(request).addMessages(messages).addButton(0).save(request);
		return getActionForward("success", mapping, form, request, response);
    }
}
