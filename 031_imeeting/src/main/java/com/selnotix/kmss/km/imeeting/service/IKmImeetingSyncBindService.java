/*
 * Keeps a sync date per model id and model name that can be read, updated or deleted. Unlike the
 * other two calls, the delete declares no checked exception.
 */
package com.selnotix.kmss.km.imeeting.service;

import com.selnotix.kmss.common.service.IBaseService;

import java.util.Date;

/**
 * <p>
 * 日程与会议之间映射规则 该方法依据仅为日种与会议之间的唯一编号
 * </p>
 */
public interface IKmImeetingSyncBindService extends IBaseService {

	public Date getSyncroDate(String modelId, String modelName) throws Exception;

	public void updateSyncroDate(String modelId, String modelName,
			Date syncroDate) throws Exception;

	public void deleteSyncroData(String modelId, String modelName);


}
