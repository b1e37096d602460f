package com.selnotix.kmss.km.imissive.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.km.imissive.service.IKmImissiveTypeService;

/**
 * 下级文种设置表 服务层实现类
 */
public class KmImissiveTypeServiceImp extends BaseServiceImp implements IKmImissiveTypeService{

}
