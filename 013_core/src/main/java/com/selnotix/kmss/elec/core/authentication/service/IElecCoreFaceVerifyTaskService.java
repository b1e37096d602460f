package com.selnotix.kmss.elec.core.authentication.service;

import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;

/**
 * 人脸识别任务
 *
 */
public interface IElecCoreFaceVerifyTaskService extends IExtendDataService {

}
