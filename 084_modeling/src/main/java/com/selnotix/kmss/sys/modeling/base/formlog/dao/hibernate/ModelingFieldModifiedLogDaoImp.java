/*
 * Hibernate DAO for field modification log records; every operation is inherited unchanged from
 * BaseDaoImp.
 */
package com.selnotix.kmss.sys.modeling.base.formlog.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.sys.modeling.base.formlog.dao.IModelingFieldModifiedLogDao;

public class ModelingFieldModifiedLogDaoImp extends BaseDaoImp implements IModelingFieldModifiedLogDao{


}
