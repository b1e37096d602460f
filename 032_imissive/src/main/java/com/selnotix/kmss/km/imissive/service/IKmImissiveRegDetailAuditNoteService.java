/*
 * Audit note service with one added lookup, which returns a raw List filtered by registration id,
 * registration type and source type.
 */
package com.selnotix.kmss.km.imissive.service;

import com.selnotix.kmss.common.service.IBaseService;

import java.util.List;

public interface IKmImissiveRegDetailAuditNoteService extends IBaseService {

	/**
	 * 根据regId及类型查询AuditNote
	 * @param regId
	 * @param regType
	 * @param sourceType
	 */
	public List findAuditListByType(String regId, String regType, String sourceType) throws Exception;
}
