/*
 * Web action for rent list records that adds only its service to ExtendAction. On the first call,
 * getServiceImp looks up the bean kmAssetApplyRentListService and caches it in the field for later
 * requests.
 */
package com.selnotix.kmss.km.asset.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.km.asset.service.IKmAssetApplyRentListService;

import javax.servlet.http.HttpServletRequest;

public class KmAssetApplyRentListAction extends ExtendAction {
	protected IKmAssetApplyRentListService kmAssetApplyRentListService;

	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		if (kmAssetApplyRentListService == null) {
			kmAssetApplyRentListService = (IKmAssetApplyRentListService) getBean(
					"kmAssetApplyRentListService");
		}
		return kmAssetApplyRentListService;
	}
}
