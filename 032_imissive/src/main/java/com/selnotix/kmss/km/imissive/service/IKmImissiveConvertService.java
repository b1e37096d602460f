/*
 * Contract for attachment conversion lookups keyed by model id and model name: getContentStatus,
 * getConvertTypeInfo and getConvertShowPath answer in JSONObject, the last two also by key and
 * attachment type, while updateConvertShowFlag takes an attachment id and SysAttMain and returns
 * nothing.
 */
package com.selnotix.kmss.km.imissive.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;

import net.sf.json.JSONObject;

public interface IKmImissiveConvertService extends IBaseService {

	public JSONObject getContentStatus(SysAttMain sysAttMain, String fdModelId, String fdModelName, String fdKey, String fdAttType) throws Exception;

	public JSONObject getConvertTypeInfo(String fdModelId, String fdModelName, String fdKey, String fdAttType)
			throws Exception;

	public void updateConvertShowFlag(String fdAttId, String fdModelId, String fdModelName, SysAttMain fdMain)
			throws Exception;

	public JSONObject getConvertShowPath(String fdModelId, String fdModelName, String fdKey, String fdAttType)
			throws Exception;
}
