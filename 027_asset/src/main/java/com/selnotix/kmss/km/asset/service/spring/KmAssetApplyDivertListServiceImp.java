/*
 * Service for divert-application list rows, relying entirely on BaseServiceImp.
 */
package com.selnotix.kmss.km.asset.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.km.asset.service.IKmAssetApplyDivertListService;

public class KmAssetApplyDivertListServiceImp extends BaseServiceImp
		implements IKmAssetApplyDivertListService {

}
