package com.selnotix.kmss.km.imissive.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.km.imissive.service.IKmImissiveRuleService;

/**
 * 发文规则设置 服务接口实现
 */
public class KmImissiveRuleSeriveImp extends BaseServiceImp implements IKmImissiveRuleService {
}
