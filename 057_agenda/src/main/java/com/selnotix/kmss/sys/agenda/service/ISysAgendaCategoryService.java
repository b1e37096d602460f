/*
 * Declares the inner service for agenda category records, adding a bulk delete keyed by the owning
 * model id.
 */
package com.selnotix.kmss.sys.agenda.service;

import com.selnotix.kmss.common.service.IBaseCoreInnerService;

public interface ISysAgendaCategoryService extends IBaseCoreInnerService {
	
	/**
	 * 根据modelId删除sysAgendaCategory
	 * @param modelId 关联的modelId
	 */
	public void deleteSysAgendaCategory(String modelId) throws Exception;

}
