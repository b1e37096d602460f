package com.selnotix.kmss.sys.lbpmservice.support.service;

import com.selnotix.kmss.common.service.IBaseService;

/**
 * 默认审批纪录
 */
public interface ILbpmOperationsService extends IBaseService {

}
