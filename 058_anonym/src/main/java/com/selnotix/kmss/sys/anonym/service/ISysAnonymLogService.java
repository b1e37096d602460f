package com.selnotix.kmss.sys.anonym.service;

import com.selnotix.kmss.common.service.IBaseService;

/**
 * 匿名日志
 *
 */
public interface ISysAnonymLogService extends IBaseService{}
