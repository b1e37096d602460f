/*
 * Provides ExtendAction's request handling for get list rows, with the
 * "kmAssetApplyGetListService" bean fetched by name on first use and then reused.
 */
package com.selnotix.kmss.km.asset.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.km.asset.service.IKmAssetApplyGetListService;

import javax.servlet.http.HttpServletRequest;

public class KmAssetApplyGetListAction  extends ExtendAction {

	protected IKmAssetApplyGetListService kmAssetApplyGetListService;

	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		if (kmAssetApplyGetListService == null) {
			kmAssetApplyGetListService = (IKmAssetApplyGetListService) getBean("kmAssetApplyGetListService");
		}
		return kmAssetApplyGetListService;
	}
	
}
