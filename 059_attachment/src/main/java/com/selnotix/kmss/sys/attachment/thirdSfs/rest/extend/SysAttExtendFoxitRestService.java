/*
 * Declares two operations on top of SysAttExtendThirdRestService. Each takes a fastjson JSONObject
 * of parameters and returns a ThirdSfsResponseResult, and may throw a checked Exception that
 * callers must handle or rethrow.
 */
package com.selnotix.kmss.sys.attachment.thirdSfs.rest.extend;

import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.sys.attachment.thirdSfs.rest.SysAttExtendThirdRestService;
import com.selnotix.kmss.sys.attachment.thirdSfs.vo.ThirdSfsResponseResult;

public interface SysAttExtendFoxitRestService extends SysAttExtendThirdRestService {

    /**
     * 权限更新
     * 
     * @param params
     * @return
     * @throws Exception
     */
    ThirdSfsResponseResult permission(JSONObject params) throws Exception;

    /**
     * 水印添加
     * 
     * @param params
     * @return
     * @throws Exception
     */
    ThirdSfsResponseResult watermark(JSONObject params) throws Exception;

}
