/*
 * Service for KmAssetApplyRepairExpend records that only inherits BaseServiceImp's behaviour.
 */
package com.selnotix.kmss.km.asset.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.km.asset.service.IKmAssetApplyRepairExpendService;

public class KmAssetApplyRepairExpendServiceImp extends BaseServiceImp implements IKmAssetApplyRepairExpendService {

}
