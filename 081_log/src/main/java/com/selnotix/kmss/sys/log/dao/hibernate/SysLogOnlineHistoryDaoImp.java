package com.selnotix.kmss.sys.log.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.sys.log.dao.ISysLogOnlineHistoryDao;

/**
 * Declares no members; all data access comes from BaseDaoImp.
 */
public class SysLogOnlineHistoryDaoImp extends BaseDaoImp implements ISysLogOnlineHistoryDao  {
}
