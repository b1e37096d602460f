package com.selnotix.kmss.sys.attachment.service;

import com.selnotix.kmss.sys.attachment.model.SysAttMain;

import java.util.Map;

/**
 * 第三方下载接口
 */
public interface ISysAttThirdService{
    /**
     * 获取下载连接
     *
     * @return
     */
    public String generateDownloadUrl(SysAttMain mainForm, Map<String, String> resultMap);
}
