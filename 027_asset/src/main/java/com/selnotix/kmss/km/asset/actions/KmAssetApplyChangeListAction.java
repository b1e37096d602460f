/*
 * Generic extend action for change-list rows; its only addition is giving the base action the
 * change-list service, which is fetched once from the bean container and then cached.
 */
package com.selnotix.kmss.km.asset.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.km.asset.service.IKmAssetApplyChangeListService;

import javax.servlet.http.HttpServletRequest;

public class KmAssetApplyChangeListAction extends ExtendAction {
	protected IKmAssetApplyChangeListService kmAssetApplyChangeListService;

	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		if(kmAssetApplyChangeListService==null)
			kmAssetApplyChangeListService=(IKmAssetApplyChangeListService) getBean("kmAssetApplyChangeListService");
		return kmAssetApplyChangeListService;
	}

}
