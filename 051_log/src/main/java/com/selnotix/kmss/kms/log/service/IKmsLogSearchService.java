/*
 * Contract to process search logs falling between a begin and end time.
 */
package com.selnotix.kmss.kms.log.service;

import com.selnotix.kmss.common.service.IBaseService;

import java.util.Date;

public interface IKmsLogSearchService extends IBaseService {

	public void updateSearchLog(Date beginTime, Date endTime) throws Exception;
}
