/*
 * Declares two callback operations on top of SysAttExtendThirdRestService. Each maps a JSONObject
 * of parameters to a ThirdSfsResponseResult, and either may throw a checked Exception.
 */
package com.selnotix.kmss.sys.attachment.thirdSfs.rest.extend;

import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.sys.attachment.thirdSfs.rest.SysAttExtendThirdRestService;
import com.selnotix.kmss.sys.attachment.thirdSfs.vo.ThirdSfsResponseResult;

public interface SysAttExtendYozoRestService extends SysAttExtendThirdRestService {

    ThirdSfsResponseResult convertCallback(JSONObject params) throws Exception;

    ThirdSfsResponseResult pizhuCallback(JSONObject params) throws Exception;

}
