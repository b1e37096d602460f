/*
 * Address category service that takes all of its behavior from SysSimpleCategoryServiceImp and
 * adds nothing of its own.
 */
package com.selnotix.kmss.km.asset.service.spring;

import com.selnotix.kmss.km.asset.service.IKmAssetAddressCateService;
import com.selnotix.kmss.sys.simplecategory.service.SysSimpleCategoryServiceImp;

public class KmAssetAddressCateServiceImp extends SysSimpleCategoryServiceImp
		implements IKmAssetAddressCateService {

}
