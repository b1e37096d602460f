package com.selnotix.kmss.sys.attachment.integrate.yozo.interfaces;

import com.alibaba.fastjson.JSONObject;

/**
 * 永中文档接口
 */
public interface ISysAttachmentYozoProvider {


    /**
     * 获取永中编辑在线地址
     *
     * @param params
     * @return
     */
    public String getEditOnlineUrl(JSONObject params);


    /**
     * 永中编辑在线保存文件
     *
     * @param params
     * @return
     */

    public String saveEditOnline(JSONObject params);

    /**
     * 公文编辑嵌入用印
     *
     * @param params 参数
     */
    public String wrapHeader(JSONObject params);
}
