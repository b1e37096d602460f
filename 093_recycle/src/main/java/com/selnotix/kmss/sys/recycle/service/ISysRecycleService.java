/*
 * Declares the recycle service, which updates the soft-delete configuration from a request, marks
 * a module as waiting for transfer, and counts the modules waiting for transfer for a model name.
 */
package com.selnotix.kmss.sys.recycle.service;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IBaseService;

public interface ISysRecycleService extends IBaseService {

    /**
     * 修改软删除配置
     */
    public void updateSoftDeleteConfig(RequestContext requestContext) throws Exception;

    /**
     * 将该模块标记为等待迁移状态
     * @param fdModuleName    模块配置数据fdModelName字段值，如：com.selnotix.kmss.km.doc.model.KmDocKnowledge
     */
    public void update2Transfer(String fdModuleName) throws Exception;

    /**
     * 获取等待迁移的模块数量
     * @return 等待迁库数量
     */
    public int findTransferCount(String modelName) throws Exception;
}
