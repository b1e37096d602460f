/*
 * Service that builds update record data as a JSON object from the request context.
 */
package com.selnotix.kmss.sys.xform.base.service;

import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.common.actions.RequestContext;

public interface ISysFormUpdateRecordService {

	JSONObject datas(RequestContext request) throws Exception;

}
