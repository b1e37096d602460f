package com.selnotix.kmss.km.imeeting.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.km.imeeting.service.IKmImeetingSyncMappingService;

import java.util.List;

/**
 * Finds the meetings linked to an item of an outside system. The callers pass the system's key
 * first and the item's id (or iCal UID) second.
 */
public class KmImeetingSyncMappingServiceImp extends BaseServiceImp implements IKmImeetingSyncMappingService {

	private List<String> findMeetingIds(String key, String field, String value) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setSelectBlock("kmImeetingSyncMapping.fdMeetingId");
		hqlInfo.setWhereBlock("kmImeetingSyncMapping.fdKey=:key and kmImeetingSyncMapping." + field + "=:value");
		hqlInfo.setParameter("key", key);
		hqlInfo.setParameter("value", value);
		return findValue(hqlInfo);
	}

	@Override
	public List<String> findImeetingIds(String eventId, String modelName) throws Exception {
		return findMeetingIds(eventId, "fdAppUuid", modelName);
	}

	/**
	 * The mapping keeps no map type, so mapType narrows nothing.
	 */
	@Override
	public List<String> findImeetingIds(String eventId, String mapType, String modelName) throws Exception {
		return findImeetingIds(eventId, modelName);
	}

	@Override
	public List<String> findImeetingIdsByIcalId(String icalId, String modelName) throws Exception {
		return findMeetingIds(icalId, "fdAppIcalId", modelName);
	}
}
