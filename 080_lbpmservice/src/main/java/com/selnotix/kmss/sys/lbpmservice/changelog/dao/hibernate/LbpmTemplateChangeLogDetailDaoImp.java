/*
 * Has no body: every call resolves to BaseDaoImp, which this class binds to
 * ILbpmTemplateChangeLogDetailDao.
 */
package com.selnotix.kmss.sys.lbpmservice.changelog.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.sys.lbpmservice.changelog.dao.ILbpmTemplateChangeLogDetailDao;

public class LbpmTemplateChangeLogDetailDaoImp extends BaseDaoImp implements ILbpmTemplateChangeLogDetailDao {
}
