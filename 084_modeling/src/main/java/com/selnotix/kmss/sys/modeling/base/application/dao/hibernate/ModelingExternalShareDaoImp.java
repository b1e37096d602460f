package com.selnotix.kmss.sys.modeling.base.application.dao.hibernate;

import com.selnotix.kmss.sys.modeling.base.application.dao.IModelingExternalShareDao;
import com.selnotix.kmss.sys.modeling.base.dao.hibernate.ModelingBaseDaoImp;

/**
 * 外部共享DAO实现类
 *
 */
public class ModelingExternalShareDaoImp extends ModelingBaseDaoImp implements IModelingExternalShareDao {

}
