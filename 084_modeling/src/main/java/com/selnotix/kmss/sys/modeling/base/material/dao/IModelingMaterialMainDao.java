package com.selnotix.kmss.sys.modeling.base.material.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 素材库 DAO接口
 * 
 */
public interface IModelingMaterialMainDao extends IBaseDao {

}
