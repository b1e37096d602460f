package com.selnotix.kmss.sys.rule.service;

import com.selnotix.kmss.common.service.IBaseService;

/**
 * 场景引用表 Service
 * 
 */
public interface ISysRuleQuoteInfoService extends IBaseService {

}
