package com.selnotix.kmss.sys.lbpmservice.support.service;

import com.selnotix.kmss.common.service.IBaseService;

/**
 * 催办日志
 */
public interface ILbpmPressLogService extends IBaseService {
}
