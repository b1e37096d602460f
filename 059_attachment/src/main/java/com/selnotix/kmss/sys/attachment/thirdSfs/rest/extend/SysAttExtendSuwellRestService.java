package com.selnotix.kmss.sys.attachment.thirdSfs.rest.extend;

import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.sys.attachment.thirdSfs.rest.SysAttExtendThirdRestService;
import com.selnotix.kmss.sys.attachment.thirdSfs.vo.ThirdSfsResponseResult;

/**
 * Adds three operations to the shared base: conversion success and conversion failure callbacks,
 * and a file info lookup. Each takes the raw JSON payload as received.
 */
public interface SysAttExtendSuwellRestService extends SysAttExtendThirdRestService {

    /**
     * 文件转换成功
     * 
     * @param params
     * @return
     * @throws Exception
     */
    ThirdSfsResponseResult convertSuccess(JSONObject params) throws Exception;

    /**
     * 文件转换失败
     * 
     * @param params
     * @return
     * @throws Exception
     */
    ThirdSfsResponseResult convertFailed(JSONObject params) throws Exception;

    /**
     * 获取文件信息
     * 
     * @param params
     * @return
     * @throws Exception
     */
    ThirdSfsResponseResult getFileInfo(JSONObject params) throws Exception;

}
