/*
 * Main-record DAO whose behavior all comes from the inherited core-inner base DAO.
 */
package com.selnotix.kmss.sys.anonym.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseCoreInnerDaoImp;
import com.selnotix.kmss.sys.anonym.dao.ISysAnonymMainDao;

public class SysAnonymMainDaoImp extends BaseCoreInnerDaoImp implements ISysAnonymMainDao {

}
