/*
 * Service contract for SysNumberMainMapp records. It looks up a SysNumberMain by model name and
 * content, and one or all mapping records for a model name and model id.
 */
package com.selnotix.kmss.sys.number.service;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseCoreInnerService;
import com.selnotix.kmss.sys.number.model.SysNumberMainMapp;

import java.util.List;

public interface ISysNumberMainMappService extends IBaseCoreInnerService {

	public IBaseModel getSysNumberMain(String fdModelName, String fdContent) throws Exception;
	
	public IBaseModel getSysNumberMainMapp(String fdModelName, String modelId) throws Exception;
	 
	public List<SysNumberMainMapp> getSysNumberMainMapps(String modelName, String modelId) throws Exception;
	
	
	
}
