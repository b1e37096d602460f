package com.selnotix.kmss.km.summary.service;

import com.selnotix.kmss.common.service.IBaseService;

/**
 * 工作总结模板服务
 */
public interface IKmSummaryTemplateService extends IBaseService {
}
