/*
 * Offers the return-list service purely through behaviour inherited from BaseServiceImp, adding no
 * members.
 */
package com.selnotix.kmss.km.asset.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.km.asset.service.IKmAssetApplyReturnListService;

public class KmAssetApplyReturnListServiceImp extends BaseServiceImp
		implements IKmAssetApplyReturnListService {
}
