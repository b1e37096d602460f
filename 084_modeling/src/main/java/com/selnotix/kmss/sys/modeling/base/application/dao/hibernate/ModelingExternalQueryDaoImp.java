package com.selnotix.kmss.sys.modeling.base.application.dao.hibernate;

import com.selnotix.kmss.sys.modeling.base.application.dao.IModelingExternalQueryDao;
import com.selnotix.kmss.sys.modeling.base.dao.hibernate.ModelingBaseDaoImp;

/**
 * 外部查询Dao
 *
 */
public class ModelingExternalQueryDaoImp extends ModelingBaseDaoImp implements IModelingExternalQueryDao {
}
