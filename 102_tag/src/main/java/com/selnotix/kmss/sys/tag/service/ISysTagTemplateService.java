package com.selnotix.kmss.sys.tag.service;

import com.selnotix.kmss.common.service.IBaseCoreInnerService;

/**
 * 常用tag表 服务类
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public interface ISysTagTemplateService extends IBaseCoreInnerService {
}
