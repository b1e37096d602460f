/*
 * Serves draft-related checks for processes. Each handler prints a plain value straight into the
 * response and takes no forward. The draft check and the final-version update hand the whole
 * request to the save-draft service, while the default-process check asks the template service for
 * the review template's process template. Both service beans are looked up by name on first use
 * and kept in fields.
 */
package com.selnotix.kmss.sys.lbpmservice.support.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmTemplate;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmTemplateService;
import com.selnotix.kmss.sys.lbpmservice.support.service.spring.LbpmSaveDraftServiceImp;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionMapping;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LbpmSaveDraftAction extends ExtendAction {

	private LbpmSaveDraftServiceImp lbpmSaveDraftServiceImp;

	private ILbpmTemplateService lbpmTemplateService;

	public LbpmSaveDraftServiceImp getLbpmSaveDraftServiceImp() {
		if (lbpmSaveDraftServiceImp == null) {
			lbpmSaveDraftServiceImp = (LbpmSaveDraftServiceImp) SpringBeanUtil
					.getBean("lbpmSaveDraftService");
		}
		return lbpmSaveDraftServiceImp;
	}

	public ILbpmTemplateService getLbpmTemplateService() {
		if (lbpmTemplateService == null) {
			lbpmTemplateService = (ILbpmTemplateService) SpringBeanUtil
					.getBean("lbpmTemplateService");
		}
		return lbpmTemplateService;
	}

	public void checkIsDraft(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		response.getWriter().print(
				getLbpmSaveDraftServiceImp().checkIsDraft(request));
	}

	public void checkIsDefaultProcess(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		String fdTemplateId = request.getParameter("fdTemplateId");
		LbpmTemplate lbpmTemplate = getLbpmTemplateService()
				.getLbpmTemplateByModel(fdTemplateId,
						"com.selnotix.kmss.km.review.model.KmReviewTemplate",
						"reviewMainDoc");
		// Prints 0 when no process template is bound to fdTemplateId under the review template
		// model and the reviewMainDoc key; otherwise it prints that template's fdType.
		int fdType = 0;
		if (lbpmTemplate != null) {
			fdType = lbpmTemplate.getFdType();
		}
		response.getWriter().print(fdType);
	}

	/**
	 * 将流程更新为最终版本
	 */
	public void updateProcessToFinalVersion(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		// Prints whatever the service returns for the request. Unlike the other handlers, this one
		// declares only IOException.
		response.getWriter().print(
				getLbpmSaveDraftServiceImp().updateProcessToFinalVersion(
						request));
	}

	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		return null;
	}
}
