/*
 * Service for KmAssetApplyInventoryDetail records that only inherits ExtendDataServiceImp's
 * behaviour.
 */
package com.selnotix.kmss.km.asset.service.spring;

import com.selnotix.kmss.km.asset.service.IKmAssetApplyInventoryDetailService;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;

public class KmAssetApplyInventoryDetailServiceImp extends ExtendDataServiceImp implements IKmAssetApplyInventoryDetailService {

}
