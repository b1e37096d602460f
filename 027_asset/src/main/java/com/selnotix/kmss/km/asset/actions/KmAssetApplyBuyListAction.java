/*
 * Generic extend action for buy-list rows; its only addition is giving the base action the
 * buy-list service, which is fetched once from the bean container and then cached.
 */
package com.selnotix.kmss.km.asset.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.km.asset.service.IKmAssetApplyBuyListService;

import javax.servlet.http.HttpServletRequest;

public class KmAssetApplyBuyListAction extends ExtendAction {
	protected IKmAssetApplyBuyListService kmAssetApplyBuyListService;

	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		if(kmAssetApplyBuyListService==null)
			kmAssetApplyBuyListService=(IKmAssetApplyBuyListService) getBean("kmAssetApplyBuyListService");
		return kmAssetApplyBuyListService;
	}

}
