/*
 * Declares one lookup that returns a print template model for a given model name and record id.
 */
package com.selnotix.kmss.sys.print.service;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseCoreInnerService;

public abstract interface ISysPrintTemplateService extends IBaseCoreInnerService {
	public abstract IBaseModel getSysPrintTemplate(String modelName, String modelId) throws Exception;
}
