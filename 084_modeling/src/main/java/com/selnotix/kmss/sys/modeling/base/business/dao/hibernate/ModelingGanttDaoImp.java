/*
 * Empty DAO class that takes all its behaviour from ModelingBaseDaoImp and exposes it as
 * IModelingGanttDao.
 */
package com.selnotix.kmss.sys.modeling.base.business.dao.hibernate;

import com.selnotix.kmss.sys.modeling.base.business.dao.IModelingGanttDao;
import com.selnotix.kmss.sys.modeling.base.dao.hibernate.ModelingBaseDaoImp;

public class ModelingGanttDaoImp extends ModelingBaseDaoImp
		implements IModelingGanttDao {

}
