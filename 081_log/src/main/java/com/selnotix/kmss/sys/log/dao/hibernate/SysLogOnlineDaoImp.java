package com.selnotix.kmss.sys.log.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.sys.log.dao.ISysLogOnlineDao;

/**
 * Declares no members; all data access comes from BaseDaoImp.
 */
public class SysLogOnlineDaoImp extends BaseDaoImp implements ISysLogOnlineDao {
}
