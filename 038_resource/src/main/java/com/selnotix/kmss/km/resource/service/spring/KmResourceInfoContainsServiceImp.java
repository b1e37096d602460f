/*
 * Binds the contain-row service interface to BaseServiceImp; all behaviour is inherited.
 */
package com.selnotix.kmss.km.resource.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.km.resource.service.IKmResourceInfoContainsService;

public class KmResourceInfoContainsServiceImp extends BaseServiceImp implements
		IKmResourceInfoContainsService {

}
