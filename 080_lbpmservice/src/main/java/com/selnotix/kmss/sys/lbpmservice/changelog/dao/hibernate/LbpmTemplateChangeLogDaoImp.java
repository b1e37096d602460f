/*
 * Has no body: every call resolves to BaseDaoImp, which this class binds to
 * ILbpmTemplateChangeLogDao.
 */
package com.selnotix.kmss.sys.lbpmservice.changelog.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.sys.lbpmservice.changelog.dao.ILbpmTemplateChangeLogDao;

public class LbpmTemplateChangeLogDaoImp extends BaseDaoImp implements ILbpmTemplateChangeLogDao {
}
