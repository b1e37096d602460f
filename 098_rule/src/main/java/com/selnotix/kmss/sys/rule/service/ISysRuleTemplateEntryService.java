package com.selnotix.kmss.sys.rule.service;

import com.selnotix.kmss.common.service.IBaseService;

/**
 * 规则模板表单录入Service接口
 * 
 */
public interface ISysRuleTemplateEntryService extends IBaseService {

}
