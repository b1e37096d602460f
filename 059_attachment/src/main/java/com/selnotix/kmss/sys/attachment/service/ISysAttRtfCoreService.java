/*
 * Declares one save from a file path and two model identifiers, returning a string.
 */
package com.selnotix.kmss.sys.attachment.service;

import com.selnotix.kmss.common.service.IBaseCoreOuterService;

public interface ISysAttRtfCoreService extends IBaseCoreOuterService  {
	
	public String saveSysAttRtfDataByfilePath(String filePath,
			String currModelId,String trueModelName) throws Exception;

}
