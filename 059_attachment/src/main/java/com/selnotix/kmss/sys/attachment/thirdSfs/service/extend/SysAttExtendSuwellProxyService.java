package com.selnotix.kmss.sys.attachment.thirdSfs.service.extend;

import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.sys.attachment.thirdSfs.service.SysAttExtendThirdProxyService;
import com.selnotix.kmss.sys.attachment.thirdSfs.vo.ThirdSfsResponseResult;

/**
 * 数维扩展服务
 */
public interface SysAttExtendSuwellProxyService extends SysAttExtendThirdProxyService {
    /**
     * 同步转换
     *
     * @param params
     * @return
     */
    ThirdSfsResponseResult convertSync(JSONObject params);

    /**
     * 异步转换
     *
     * @param params
     * @return
     */
    ThirdSfsResponseResult convertAsync(JSONObject params);

    /**
     * 文件下载
     *
     * @param params
     * @return
     */
    ThirdSfsResponseResult download(JSONObject params);
}
