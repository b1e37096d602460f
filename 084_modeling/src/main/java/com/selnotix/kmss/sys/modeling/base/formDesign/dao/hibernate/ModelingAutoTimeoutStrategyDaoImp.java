/*
 * Hibernate DAO for timeout strategies that declares nothing itself, so all of its behavior comes
 * from ModelingBaseDaoImp.
 */
package com.selnotix.kmss.sys.modeling.base.formDesign.dao.hibernate;

import com.selnotix.kmss.sys.modeling.base.dao.hibernate.ModelingBaseDaoImp;
import com.selnotix.kmss.sys.modeling.base.formDesign.dao.IModelingAutoTimeoutStrategyDao;

public class ModelingAutoTimeoutStrategyDaoImp extends ModelingBaseDaoImp implements IModelingAutoTimeoutStrategyDao {
}
