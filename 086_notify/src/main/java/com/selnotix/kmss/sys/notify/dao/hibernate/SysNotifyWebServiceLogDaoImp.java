/*
 * Web service log data access with every operation inherited from BaseDaoImp.
 */
package com.selnotix.kmss.sys.notify.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.sys.notify.dao.ISysNotifyWebServiceLogDao;

public class SysNotifyWebServiceLogDaoImp extends BaseDaoImp implements
		ISysNotifyWebServiceLogDao {

}
