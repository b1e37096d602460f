package com.selnotix.kmss.sys.authentication.identity.service;

import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;

/**
 * 二次密码日志
 *
 */
public interface ISysAuthenRpLogService extends IExtendDataService{
}
