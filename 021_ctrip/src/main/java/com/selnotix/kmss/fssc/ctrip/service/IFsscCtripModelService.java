/*
 * Adds an argument-free, result-free updateInit call and a lookup of one FsscCtripModel by model
 * name to IExtendDataService.
 */
package com.selnotix.kmss.fssc.ctrip.service;

import com.selnotix.kmss.fssc.ctrip.model.FsscCtripModel;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;

public interface IFsscCtripModelService extends IExtendDataService {

	void updateInit() throws Exception;

	FsscCtripModel findModelByModelName(String modelName) throws Exception;

}
