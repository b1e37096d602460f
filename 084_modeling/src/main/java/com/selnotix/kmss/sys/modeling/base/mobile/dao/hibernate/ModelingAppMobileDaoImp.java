/*
 * Implements the mobile app DAO entirely through the inherited modeling base DAO and adds no
 * behavior of its own.
 */
package com.selnotix.kmss.sys.modeling.base.mobile.dao.hibernate;

import com.selnotix.kmss.sys.modeling.base.dao.hibernate.ModelingBaseDaoImp;
import com.selnotix.kmss.sys.modeling.base.mobile.dao.IModelingAppMobileDao;

public class ModelingAppMobileDaoImp extends ModelingBaseDaoImp
		implements IModelingAppMobileDao {

}
