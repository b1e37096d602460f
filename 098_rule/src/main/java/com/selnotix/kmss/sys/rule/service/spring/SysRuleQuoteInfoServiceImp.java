package com.selnotix.kmss.sys.rule.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.rule.service.ISysRuleQuoteInfoService;

/**
 * 场景引用表 Service
 * 
 */
public class SysRuleQuoteInfoServiceImp extends BaseServiceImp implements ISysRuleQuoteInfoService {

}
