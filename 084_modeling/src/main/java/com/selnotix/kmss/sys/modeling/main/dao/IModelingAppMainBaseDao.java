package com.selnotix.kmss.sys.modeling.main.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface IModelingAppMainBaseDao extends IBaseDao {
}
