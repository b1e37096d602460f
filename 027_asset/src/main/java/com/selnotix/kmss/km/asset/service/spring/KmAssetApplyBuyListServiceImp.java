/*
 * Service for purchase-application list rows, using BaseServiceImp's behavior unchanged.
 */
package com.selnotix.kmss.km.asset.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.km.asset.service.IKmAssetApplyBuyListService;

public class KmAssetApplyBuyListServiceImp extends BaseServiceImp
		implements IKmAssetApplyBuyListService {
	
}
