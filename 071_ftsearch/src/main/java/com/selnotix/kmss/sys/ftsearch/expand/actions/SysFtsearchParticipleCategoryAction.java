/*
 * Serves the create and edit pages for tree-shaped categories through a service bean that is
 * looked up once and kept. A new form can be pre-filled with a parent chosen by the `parentId`
 * request parameter. Both new and edit forms get the current user's name as creator and the
 * current time, formatted for the request locale, as create time. Edit errors are collected as
 * messages and sent to the `failure` forward.
 */
package com.selnotix.kmss.sys.ftsearch.expand.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.sys.ftsearch.expand.forms.SysFtsearchParticipleCategoryForm;
import com.selnotix.kmss.sys.ftsearch.expand.model.SysFtsearchParticipleCategory;
import com.selnotix.kmss.sys.ftsearch.expand.service.ISysFtsearchParticipleCategoryService;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 分词分类 Action
 */
public class SysFtsearchParticipleCategoryAction extends ExtendAction {
	/**
	 * Filled on the first call to `getServiceImp` and reused after that.
	 */
	protected ISysFtsearchParticipleCategoryService sysFtsearchParticipleCategoryService;

	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		// The lookup happens only while the field is null, so the bean is resolved once per action
		// instance.
		if (sysFtsearchParticipleCategoryService == null) {
			sysFtsearchParticipleCategoryService = (ISysFtsearchParticipleCategoryService) getBean("sysFtsearchParticipleCategoryService");
		}
		return sysFtsearchParticipleCategoryService;
	}

	@Override
	protected ActionForm createNewForm(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		String parentId = request.getParameter("parentId");
		SysFtsearchParticipleCategoryForm categoryForm = (SysFtsearchParticipleCategoryForm) super
				.createNewForm(mapping, form, request, response);

		// A missing or blank `parentId` leaves the parent fields empty.
		if (StringUtil.isNotNull(parentId)) {
			SysFtsearchParticipleCategory parentFtsearchParticipleCategory = ((SysFtsearchParticipleCategory) getServiceImp(
					request).findByPrimaryKey(parentId));

			// An id that matches no record is ignored rather than failing, and the form is then
			// shown without a parent.
			if (parentFtsearchParticipleCategory != null) {
				categoryForm.setFdParentId(parentFtsearchParticipleCategory
						.getFdId());
				categoryForm.setFdParentName(parentFtsearchParticipleCategory
						.getFdName());
			}
		}
		// The creator name and time are display values for the person opening the form now, not
		// values loaded from storage.
		SysOrgPerson user = UserUtil.getUser();
		categoryForm.setDocCreatorName(user.getFdName());
		categoryForm.setDocCreateTime(DateUtil.convertDateToString(new Date(),
				"datetime", request.getLocale()));
		return categoryForm;
	}

	public ActionForward edit(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response) throws Exception {
		// This calls the superclass `createNewForm` directly, which skips the parent pre-fill in
		// the override above.
		SysFtsearchParticipleCategoryForm categoryForm = (SysFtsearchParticipleCategoryForm) super
		.createNewForm(mapping, form, request, response);
		TimeCounter.logCurrentTime("Action-edit", true, getClass());
		KmssMessages messages = new KmssMessages();
 		try{
 			// Any exception from loading the record or setting the fields is caught and turned
 			// into an error message, so the method itself does not throw for these steps.
 			loadActionForm(mapping, form, request, response);
 			SysOrgPerson user = UserUtil.getUser();
	 		categoryForm.setDocCreatorName(user.getFdName());
	 		
	 		// The create time is set to the moment the edit page is opened, replacing whatever the
	 		// form held.
	 		categoryForm.setDocCreateTime(DateUtil.convertDateToString(new Date(), "datetime", request.getLocale()));
		}catch (Exception e) {
			messages.addError(e);
		}
 		TimeCounter.logCurrentTime("Action-edit", false, getClass());
		// On error the messages are saved in the request for the failure page; otherwise the
		// `edit` forward is used.
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		} else {
			return getActionForward("edit", mapping, form, request, response);
		}
	 }
}
