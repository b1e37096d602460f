/*
 * Finds meeting ids mapped to an external event id, optionally narrowed by a mapping type, or to
 * an iCal id, each scoped by a model name.
 */
package com.selnotix.kmss.km.imeeting.service;

import com.selnotix.kmss.common.service.IBaseService;

import java.util.List;

/**
 * <p>
 * 日程与会议之间映射规则 该方法依据仅为日种与会议之间的唯一编号
 * </p>
 */
public interface IKmImeetingSyncMappingService extends IBaseService {

	public List<String> findImeetingIds(String eventId, String modelName)
			throws Exception;

	public List<String> findImeetingIds(String eventId, String mapType,String modelName)
			throws Exception;

	public List<String> findImeetingIdsByIcalId(String icalId, String modelName) throws Exception;
}
