package com.selnotix.kmss.sys.modeling.base.application.dao.hibernate;

import com.selnotix.kmss.sys.modeling.base.application.dao.IModelingExternalShareCommitCountDao;
import com.selnotix.kmss.sys.modeling.base.dao.hibernate.ModelingBaseDaoImp;

/**
 * 外部共享提交次数DAO实现类
 *
 */
public class ModelingExternalShareCommitCountDaoImp extends ModelingBaseDaoImp implements IModelingExternalShareCommitCountDao {
}
