package com.selnotix.kmss.tic.core.inoutdata.service;

import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.common.model.IBaseModel;

/**
 * 导入导出拦截器接口
 *
 */
public interface ITicCoreInoutdataInterceptor {
    /**
     * 在新增时需要自行实现
     * 
     * @return IBaseModel
     */
    public IBaseModel beforeSave(IBaseDao baseDao, IBaseModel baseModel);

    /**
     * 在编辑时需要自行实现
     * 
     * @return IBaseModel
     */
    public IBaseModel beforeUpdate(IBaseDao baseDao, IBaseModel baseModel);

}
