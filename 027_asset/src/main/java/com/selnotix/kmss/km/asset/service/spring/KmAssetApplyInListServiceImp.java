/*
 * Service for KmAssetApplyInList records that only inherits BaseServiceImp's behaviour.
 */
package com.selnotix.kmss.km.asset.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.km.asset.service.IKmAssetApplyInListService;

public class KmAssetApplyInListServiceImp extends BaseServiceImp implements IKmAssetApplyInListService {
}
