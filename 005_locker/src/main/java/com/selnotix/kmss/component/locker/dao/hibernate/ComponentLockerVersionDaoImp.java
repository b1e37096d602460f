/*
 * Binds IComponentLockerVersionDao to BaseCoreInnerDaoImp; all behaviour is inherited, and nothing
 * is added or overridden.
 */
package com.selnotix.kmss.component.locker.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseCoreInnerDaoImp;
import com.selnotix.kmss.component.locker.dao.IComponentLockerVersionDao;

public class ComponentLockerVersionDaoImp extends BaseCoreInnerDaoImp
		implements IComponentLockerVersionDao {

}
