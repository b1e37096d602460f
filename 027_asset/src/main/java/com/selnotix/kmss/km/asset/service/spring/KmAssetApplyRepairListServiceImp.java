/*
 * Service for KmAssetApplyRepairList records that only inherits BaseServiceImp's behaviour.
 */
package com.selnotix.kmss.km.asset.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.km.asset.service.IKmAssetApplyRepairListService;

public class KmAssetApplyRepairListServiceImp extends BaseServiceImp implements IKmAssetApplyRepairListService {

}
