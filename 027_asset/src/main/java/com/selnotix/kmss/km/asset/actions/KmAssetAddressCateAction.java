/*
 * Action for address categories, built on the simple-category action. It supplies the
 * address-category service, stamps each new form with the current user and time, and sorts list
 * pages by fdOrder when no order is requested.
 */
package com.selnotix.kmss.km.asset.actions;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.km.asset.forms.KmAssetAddressCateForm;
import com.selnotix.kmss.km.asset.service.IKmAssetAddressCateService;
import com.selnotix.kmss.sys.simplecategory.actions.SysSimpleCategoryAction;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class KmAssetAddressCateAction extends SysSimpleCategoryAction {
	protected IKmAssetAddressCateService kmAssetAddressCateService;

	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		// The service is fetched from the bean container once and cached in the field for later
		// calls.
		if (kmAssetAddressCateService == null) {
			kmAssetAddressCateService = (IKmAssetAddressCateService) getBean("kmAssetAddressCateService");
		}
		return kmAssetAddressCateService;
	}

	@Override
	protected ActionForm createNewForm(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		KmAssetAddressCateForm kmAssetAddressCateForm = (KmAssetAddressCateForm) super
				.createNewForm(mapping, form, request, response);
		// Creator id, creator name and a locale-formatted "datetime" timestamp are set after the
		// parent builds the form, so they replace any values the parent put there.
		kmAssetAddressCateForm.setDocCreatorId(UserUtil.getUser().getFdId()
				.toString());
		kmAssetAddressCateForm.setDocCreatorName(UserUtil.getUser().getFdName());
		kmAssetAddressCateForm.setDocCreateTime(DateUtil
				.convertDateToString(new Date(), "datetime", request
						.getLocale()));
		return kmAssetAddressCateForm;
	}
	protected String getFindPageOrderBy(HttpServletRequest request,
			String curOrderBy) throws Exception {
		// Only a null or empty order falls back to fdOrder; an order given by the caller is
		// returned unchanged.
		if(StringUtil.isNull(curOrderBy)){
			curOrderBy="kmAssetAddressCate.fdOrder";
		}
		return curOrderBy;
	}
}
