/*
 * One lookup: findAuditListByType returns a raw List selected by template id, model name and type.
 */
package com.selnotix.kmss.km.imissive.service;

import com.selnotix.kmss.common.service.IBaseService;

import java.util.List;

public interface IKmImissiveAuditNoteService extends IBaseService {

	public List findAuditListByType(String fdTempId, String modelName, String type) throws Exception;

}
