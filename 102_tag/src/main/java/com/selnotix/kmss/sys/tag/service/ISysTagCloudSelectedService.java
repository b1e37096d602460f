package com.selnotix.kmss.sys.tag.service;

import com.selnotix.kmss.common.service.IBaseService;

/**
 * 标签云样式表 服务类
 */
@SuppressWarnings("rawtypes")
public interface ISysTagCloudSelectedService extends IBaseService {
}
