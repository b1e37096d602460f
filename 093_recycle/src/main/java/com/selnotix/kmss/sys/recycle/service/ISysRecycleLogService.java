/*
 * Declares the recycle log service, which lists the model class names that have logs, fetches an
 * object's newest log entry, records an operation on an object, and tells whether an object was
 * hard-deleted.
 */
package com.selnotix.kmss.sys.recycle.service;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.recycle.model.SysRecycleLog;

import java.util.List;

public interface ISysRecycleLogService extends IBaseService {

    /**
     * 获取所有已被软删除对象的“主文档类名”序列
     * @return 返回主文档类名的序列
     */
    public List getModelNames() throws Exception;

    /**
     * 取得指定对象的最新一条回收站记录
     */
    public SysRecycleLog getLatestRecycleLog(String modelName, String modelId) throws Exception;

    /**
     * 增加回收站日志
     */
    public void addRecycleLog(IBaseModel modelObj, Integer optType) throws Exception;

    /**
     * 判断指定对象是否为被硬删除状态
     */
    public boolean isHardDelete(String modelName, String modelId) throws Exception;
}
