/*
 * Log-record DAO whose behavior all comes from the inherited base DAO.
 */
package com.selnotix.kmss.sys.anonym.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.sys.anonym.dao.ISysAnonymLogDao;

public class SysAnonymLogDaoImp extends BaseDaoImp implements ISysAnonymLogDao {

}
