/*
 * An empty BaseDaoImp subclass that implements ISysFormFieldModifiedLogDao, the same interface
 * implemented by SysFormFieldModifiedLogDaoImp.
 */
package com.selnotix.kmss.sys.xform.base.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.sys.xform.base.dao.ISysFormFieldModifiedLogDao;

public class SysFormModifiedLogDaoImp extends BaseDaoImp implements ISysFormFieldModifiedLogDao {

}
