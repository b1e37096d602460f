package com.selnotix.kmss.sys.authentication.identity.service;

import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;

/**
 * 二次认证
 *
 */
public interface ISysAuthenVerifyService extends IExtendDataService{
}
