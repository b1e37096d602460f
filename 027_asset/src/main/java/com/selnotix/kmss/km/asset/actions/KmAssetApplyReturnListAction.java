/*
 * Web action for return list records that adds only its service to ExtendAction. On the first
 * call, getServiceImp looks up the bean kmAssetApplyReturnListService and caches it in the field
 * for later requests.
 */
package com.selnotix.kmss.km.asset.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.km.asset.service.IKmAssetApplyReturnListService;

import javax.servlet.http.HttpServletRequest;

public class KmAssetApplyReturnListAction extends ExtendAction {
	protected IKmAssetApplyReturnListService kmAssetApplyReturnListService;

	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		if (kmAssetApplyReturnListService == null) {
			kmAssetApplyReturnListService = (IKmAssetApplyReturnListService) getBean(
					"kmAssetApplyReturnListService");
		}
		return kmAssetApplyReturnListService;
	}
}
