/*
 * Provides ExtendAction's request handling for in list rows, with the "kmAssetApplyInListService"
 * bean fetched by name on first use and then reused.
 */
package com.selnotix.kmss.km.asset.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.km.asset.service.IKmAssetApplyInListService;

import javax.servlet.http.HttpServletRequest;

public class KmAssetApplyInListAction  extends ExtendAction {

	protected IKmAssetApplyInListService kmAssetApplyInListService;

	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		if (kmAssetApplyInListService == null) {
			kmAssetApplyInListService = (IKmAssetApplyInListService) getBean("kmAssetApplyInListService");
		}
		return kmAssetApplyInListService;
	}
	
}
