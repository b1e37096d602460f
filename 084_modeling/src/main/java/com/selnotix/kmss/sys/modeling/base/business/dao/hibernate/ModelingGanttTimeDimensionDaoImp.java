/*
 * Empty DAO class whose behaviour all comes from ModelingBaseDaoImp, exposed under
 * IModelingGanttTimeDimensionDao.
 */
package com.selnotix.kmss.sys.modeling.base.business.dao.hibernate;

import com.selnotix.kmss.sys.modeling.base.business.dao.IModelingGanttTimeDimensionDao;
import com.selnotix.kmss.sys.modeling.base.dao.hibernate.ModelingBaseDaoImp;

public class ModelingGanttTimeDimensionDaoImp extends ModelingBaseDaoImp
		implements IModelingGanttTimeDimensionDao {

}
