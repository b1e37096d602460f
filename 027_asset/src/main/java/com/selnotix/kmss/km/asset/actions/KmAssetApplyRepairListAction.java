/*
 * Web action for repair list records that adds only its service to ExtendAction. On the first
 * call, getServiceImp looks up the bean kmAssetApplyRepairListService and caches it in the field
 * for later requests.
 */
package com.selnotix.kmss.km.asset.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.km.asset.service.IKmAssetApplyRepairListService;

import javax.servlet.http.HttpServletRequest;

public class KmAssetApplyRepairListAction extends ExtendAction {
	protected IKmAssetApplyRepairListService kmAssetApplyRepairListService;

	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		if (kmAssetApplyRepairListService == null) {
			kmAssetApplyRepairListService = (IKmAssetApplyRepairListService) getBean(
					"kmAssetApplyRepairListService");
		}
		return kmAssetApplyRepairListService;
	}
}
