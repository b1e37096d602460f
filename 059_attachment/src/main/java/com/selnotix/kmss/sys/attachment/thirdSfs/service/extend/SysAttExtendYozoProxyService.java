/*
 * Declares six operations on top of SysAttExtendThirdProxyService. Each turns a JSONObject of
 * parameters into a ThirdSfsResponseResult and may throw a checked Exception. Its wrapHeader has
 * the same signature as the one in the WPS center proxy interface, yet the two interfaces are
 * separate types.
 */
package com.selnotix.kmss.sys.attachment.thirdSfs.service.extend;

import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.sys.attachment.thirdSfs.service.SysAttExtendThirdProxyService;
import com.selnotix.kmss.sys.attachment.thirdSfs.vo.ThirdSfsResponseResult;

/**
 * 永中扩展服务
 * 
 *
 */
public interface SysAttExtendYozoProxyService extends SysAttExtendThirdProxyService {

    ThirdSfsResponseResult saveEditOnline(JSONObject params) throws Exception;

    ThirdSfsResponseResult wrapHeader(JSONObject params) throws Exception;

    ThirdSfsResponseResult modifyAndSave(JSONObject params) throws Exception;

    ThirdSfsResponseResult insertMark(JSONObject params) throws Exception;

    ThirdSfsResponseResult downFile(JSONObject params) throws Exception;

    ThirdSfsResponseResult yozoUseApi(JSONObject params) throws Exception;

}
