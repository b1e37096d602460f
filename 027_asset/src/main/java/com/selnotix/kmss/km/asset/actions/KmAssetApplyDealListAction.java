/*
 * Supplies the service for the generic request handling inherited from ExtendAction on deal list
 * rows, looking up the "kmAssetApplyDealListService" bean once and caching it.
 */
package com.selnotix.kmss.km.asset.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.km.asset.service.IKmAssetApplyDealListService;

import javax.servlet.http.HttpServletRequest;

public class KmAssetApplyDealListAction  extends ExtendAction {

	protected IKmAssetApplyDealListService kmAssetApplyDealListService;

	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		if (kmAssetApplyDealListService == null) {
			kmAssetApplyDealListService = (IKmAssetApplyDealListService) getBean("kmAssetApplyDealListService");
		}
		return kmAssetApplyDealListService;
	}
	
}
