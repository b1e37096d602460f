package com.selnotix.kmss.sys.rule.service;

import com.selnotix.kmss.common.service.IBaseService;

/**
 * 规则集规则Service接口
 * 
 */
public interface ISysRuleSetRuleService extends IBaseService {

}
