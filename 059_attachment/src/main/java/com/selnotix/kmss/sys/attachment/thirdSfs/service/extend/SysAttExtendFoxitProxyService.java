package com.selnotix.kmss.sys.attachment.thirdSfs.service.extend;

import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.sys.attachment.thirdSfs.service.SysAttExtendThirdProxyService;
import com.selnotix.kmss.sys.attachment.thirdSfs.vo.ThirdSfsResponseResult;

/**
 * 福昕扩展服务
 * 
 *
 */
public interface SysAttExtendFoxitProxyService extends SysAttExtendThirdProxyService {

    /**
     * 判断文档是否转换过
     * 
     * @param params
     * @return
     * @throws Exception
     */
    ThirdSfsResponseResult isConverted(JSONObject params) throws Exception;

}
