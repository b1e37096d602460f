/*
 * Binds IComponentLockerVersionLogDao to BaseDaoImp, inheriting every data access method without
 * adding any.
 */
package com.selnotix.kmss.component.locker.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.component.locker.dao.IComponentLockerVersionLogDao;

public class ComponentLockerVersionLogDaoImp extends BaseDaoImp implements
		IComponentLockerVersionLogDao {

}
