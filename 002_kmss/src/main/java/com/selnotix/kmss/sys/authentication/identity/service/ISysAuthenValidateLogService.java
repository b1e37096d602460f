/*
 * Log service for identity-check attempts: addLog writes one entry with its result and request
 * details, and getErrorTimes returns a count keyed by model id, model name, check type and path.
 */
package com.selnotix.kmss.sys.authentication.identity.service;

import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;

/**
 * 认证校验日志
 *
 */
public interface ISysAuthenValidateLogService extends IExtendDataService{

    public void addLog(String fdModelId,String fdModelName,String fdValidateType, String fdModelPath, String fdIp, String fdUserAgent, String fdRemark,boolean fdResult) throws  Exception;

    public long getErrorTimes(String fdModelId,String fdModelName,String fdValidateType, String fdModelPath) throws  Exception;
}
