/*
 * Version DAO that adds updateVersionInfo, for one model, to the IBaseDao operations.
 */
package com.selnotix.kmss.sys.modeling.base.dao;

import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.common.model.IBaseModel;

/**
 * 模块版本管理 DAO接口
 *
 */
public interface IModelingAppVersionDao extends IBaseDao {
    public void updateVersionInfo(IBaseModel iBaseModel);
}
