/*
 * Serves the vote-category pages by extending the generic simple-category action. The category
 * service is looked up from the bean container on first use and then cached. Each new category
 * form is prefilled with the current time and the current user's name. "hbmParent" is supplied to
 * the inherited code as the parent property name.
 */
package com.selnotix.kmss.km.vote.actions;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.km.vote.forms.KmVoteCategoryForm;
import com.selnotix.kmss.km.vote.service.IKmVoteCategoryService;
import com.selnotix.kmss.sys.simplecategory.actions.SysSimpleCategoryAction;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class KmVoteCategoryAction extends SysSimpleCategoryAction {
	protected IKmVoteCategoryService kmVoteCategoryService;

	/**
	 * The service is fetched on the first call and stored in the field, so later calls reuse the
	 * same instance.
	 */
	protected IBaseService getServiceImp(HttpServletRequest request) {
		if (kmVoteCategoryService == null) {
			kmVoteCategoryService = (IKmVoteCategoryService) getBean("kmVoteCategoryService");
		}
		return kmVoteCategoryService;
	}

	@Override
	protected ActionForm createNewForm(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		KmVoteCategoryForm voteForm = (KmVoteCategoryForm) super.createNewForm(
				mapping, form, request, response);
		// The time is formatted with the pattern from the "date.format.datetime" resource, so the
		// text follows the configured pattern rather than a fixed format.
		voteForm.setDocCreateTime(DateUtil.convertDateToString(new Date(),
				ResourceUtil.getString("date.format.datetime")));
		voteForm.setDocCreatorName(UserUtil.getUser().getFdName());
		return voteForm;
	}

	protected String getParentProperty() {
		return "hbmParent";
	}
}
