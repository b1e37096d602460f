package com.selnotix.kmss.kms.common.service;

import com.selnotix.kmss.common.service.IBaseService;

/**
 * 数据推送原表数据记录 Service接口
 */
public interface IKmsCommonDataPushService extends IBaseService {
    /**
     * 批量删除原表中成功的记录
     */
    public void quartzDeleteDataPush() throws Exception;

    /**
     * 判断对应文档是否已经推送
     */
    public Boolean isPushed(String fdDataType, String fdKeyId) throws Exception;

}
