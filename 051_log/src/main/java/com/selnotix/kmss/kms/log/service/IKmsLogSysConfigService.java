/*
 * Contract exposing a single call that initialises the log system configuration.
 */
package com.selnotix.kmss.kms.log.service;

import com.selnotix.kmss.common.service.IBaseService;

public interface IKmsLogSysConfigService extends IBaseService {

	public void initLogSysConfig();

}
