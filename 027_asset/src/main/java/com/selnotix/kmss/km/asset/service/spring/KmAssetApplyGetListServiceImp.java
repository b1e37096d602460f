/*
 * Gives the list-request service the inherited base service behaviour, with no members of its own.
 */
package com.selnotix.kmss.km.asset.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.km.asset.service.IKmAssetApplyGetListService;

public class KmAssetApplyGetListServiceImp extends BaseServiceImp implements IKmAssetApplyGetListService {

}
