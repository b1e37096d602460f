package com.selnotix.kmss.km.summary.service;

import com.selnotix.kmss.common.service.IBaseService;

/**
 * 工作总结服务
 */
public interface IKmSummaryMainService extends IBaseService {
}
