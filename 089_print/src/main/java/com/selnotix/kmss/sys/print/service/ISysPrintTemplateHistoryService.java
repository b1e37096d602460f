/*
 * Declares two template history lookups keyed by model name and template id: one returns a list of
 * editions, the other returns the entries for a given edition.
 */
package com.selnotix.kmss.sys.print.service;

import com.selnotix.kmss.common.service.IBaseService;

import java.util.List;

public abstract interface ISysPrintTemplateHistoryService extends
		IBaseService {
	public abstract List findTemplateHistoryEdition(String modelName,
			String templateId) throws Exception;

	public abstract List findTemplateHistoryList(String modelName,
			String templateId, String edition) throws Exception;
}
