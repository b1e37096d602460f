/*
 * Hibernate DAO for field mapping records, taking all behaviour from BaseDaoImp without adding any
 * members.
 */
package com.selnotix.kmss.sys.modeling.base.formlog.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.sys.modeling.base.formlog.dao.IModelingFieldMappingDao;

public class ModelingFieldMappingDaoImp extends BaseDaoImp implements IModelingFieldMappingDao{
}
