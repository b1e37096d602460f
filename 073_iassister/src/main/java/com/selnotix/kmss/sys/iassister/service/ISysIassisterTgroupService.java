/*
 * Service contract that looks up one SysIassisterTgroup from a template id and a group value.
 */
package com.selnotix.kmss.sys.iassister.service;

import com.selnotix.kmss.common.service.IBaseCoreInnerService;
import com.selnotix.kmss.sys.iassister.model.SysIassisterTgroup;

public interface ISysIassisterTgroupService extends IBaseCoreInnerService {

	public SysIassisterTgroup getTgroupByTemplate(String templateId, String tgroup) throws Exception;
}
