/*
 * Service contract that lists the SysIassisterPm parameter mappings belonging to one template,
 * selected by the template's id.
 */
package com.selnotix.kmss.sys.iassister.service;

import com.selnotix.kmss.sys.iassister.model.SysIassisterPm;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;

import java.util.List;

public interface ISysIassisterPmService extends IExtendDataService {

	public List<SysIassisterPm> getCheckParamListByTemplate(String templateId) throws Exception;

}
