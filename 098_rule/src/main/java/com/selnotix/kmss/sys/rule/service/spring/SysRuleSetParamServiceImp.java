/*
 * Service for rule-set parameters; it adds nothing to the inherited base behaviour.
 */
package com.selnotix.kmss.sys.rule.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.rule.service.ISysRuleSetParamService;

public class SysRuleSetParamServiceImp extends BaseServiceImp implements ISysRuleSetParamService {
	
}
