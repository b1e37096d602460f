/*
 * Web action for repair expense records that adds only its service to ExtendAction. On the first
 * call, getServiceImp looks up the bean kmAssetApplyRepairExpendService and keeps it in the field,
 * so later requests reuse it.
 */
package com.selnotix.kmss.km.asset.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.km.asset.service.IKmAssetApplyRepairExpendService;

import javax.servlet.http.HttpServletRequest;

public class KmAssetApplyRepairExpendAction extends ExtendAction {
	protected IKmAssetApplyRepairExpendService kmAssetApplyRepairExpendService;

	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		if (kmAssetApplyRepairExpendService == null) {
			kmAssetApplyRepairExpendService = (IKmAssetApplyRepairExpendService) getBean(
					"kmAssetApplyRepairExpendService");
		}
		return kmAssetApplyRepairExpendService;
	}
}
