package com.selnotix.kmss.km.imissive.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.km.imissive.service.IKmImissiveTemplateService;

/**
 * 配置关联模板表 服务层实现类
 */
public class KmImissiveTemplateServiceImp extends BaseServiceImp implements IKmImissiveTemplateService{

}
