package com.selnotix.kmss.sys.property.service;

import com.selnotix.kmss.common.service.IBaseService;

/**
 * 自定义引用业务接口
 */
public interface ISysPropertyReferenceService extends IBaseService {

}
