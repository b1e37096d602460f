package com.selnotix.kmss.km.imissive.service;

import com.selnotix.kmss.common.service.IBaseService;

/**
 * 阅读规则效果说明 service 接口
 */
public interface IKmImissiveRuleService extends IBaseService {

}
