package com.selnotix.kmss.sys.rule.service;

import com.selnotix.kmss.common.service.IBaseService;

/**
 * 规则集参数Service接口
 * 
 */
public interface ISysRuleSetParamService extends IBaseService {

}
