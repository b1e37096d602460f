/*
 * Declares two ways to look up a single FsscCtripFiledMapping on top of IExtendDataService: by
 * model name or by template id.
 */
package com.selnotix.kmss.fssc.ctrip.service;

import com.selnotix.kmss.fssc.ctrip.model.FsscCtripFiledMapping;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;

public interface IFsscCtripFiledMappingService extends IExtendDataService {

	FsscCtripFiledMapping getFsscCtripFiledMapping(String modelName) throws Exception;

	FsscCtripFiledMapping getMapping(String fdTemplateId) throws Exception;
}
