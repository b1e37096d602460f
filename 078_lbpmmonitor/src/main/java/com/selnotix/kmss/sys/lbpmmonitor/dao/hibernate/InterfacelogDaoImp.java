/*
 * Implements IInterfacelogDao purely by inheriting BaseDaoImp; it declares no members or overrides
 * of its own.
 */
package com.selnotix.kmss.sys.lbpmmonitor.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.sys.lbpmmonitor.dao.IInterfacelogDao;

public class InterfacelogDaoImp extends BaseDaoImp implements IInterfacelogDao {


}
