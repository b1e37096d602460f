/*
 * Service for change-application list rows; it adds nothing to BaseServiceImp.
 */
package com.selnotix.kmss.km.asset.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.km.asset.service.IKmAssetApplyChangeListService;

public class KmAssetApplyChangeListServiceImp extends BaseServiceImp
		implements IKmAssetApplyChangeListService {

}
