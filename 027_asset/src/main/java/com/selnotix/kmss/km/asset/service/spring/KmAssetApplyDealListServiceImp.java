/*
 * Service for deal-application list rows; BaseServiceImp supplies all of its behavior.
 */
package com.selnotix.kmss.km.asset.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.km.asset.service.IKmAssetApplyDealListService;

public class KmAssetApplyDealListServiceImp extends BaseServiceImp
		implements IKmAssetApplyDealListService {
}
