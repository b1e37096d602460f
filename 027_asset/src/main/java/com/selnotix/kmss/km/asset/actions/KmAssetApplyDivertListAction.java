/*
 * Supplies the service for the generic request handling inherited from ExtendAction on divert list
 * rows, looking up the "kmAssetApplyDivertListService" bean on first use and caching it in a
 * field.
 */
package com.selnotix.kmss.km.asset.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.km.asset.service.IKmAssetApplyDivertListService;

import javax.servlet.http.HttpServletRequest;

public class KmAssetApplyDivertListAction  extends ExtendAction {

	protected IKmAssetApplyDivertListService kmAssetApplyDivertListService;

	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		if (kmAssetApplyDivertListService == null) {
			kmAssetApplyDivertListService = (IKmAssetApplyDivertListService) getBean("kmAssetApplyDivertListService");
		}
		return kmAssetApplyDivertListService;
	}
	
}
