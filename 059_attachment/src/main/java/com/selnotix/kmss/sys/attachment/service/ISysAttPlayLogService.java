/*
 * Extends the extended data service with a play-log lookup by attachment id and two parameter
 * operations: an update by id, and an add that returns a string.
 */
package com.selnotix.kmss.sys.attachment.service;

import com.selnotix.kmss.sys.attachment.model.SysAttPlayLog;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;

public interface ISysAttPlayLogService extends IExtendDataService {


   public SysAttPlayLog viewByAttId(String attId) throws Exception;
   
   
   public void updateParam(String uId, String fdParam) throws Exception;

   public String addParam(String modelId, String key, String fdParam) throws Exception;
}
