/*
 * Service for network strategy records that adds nothing to the behaviour it inherits from
 * BaseServiceImp.
 */
package com.selnotix.kmss.sys.profile.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.profile.service.ISysProfileNetworkStrategyService;

public class SysProfileNetworkStrategyServiceImp extends BaseServiceImp implements ISysProfileNetworkStrategyService {
	
}
