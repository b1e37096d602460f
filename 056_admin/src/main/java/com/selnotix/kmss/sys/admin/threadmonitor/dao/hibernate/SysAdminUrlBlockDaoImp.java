package com.selnotix.kmss.sys.admin.threadmonitor.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.sys.admin.threadmonitor.dao.ISysAdminUrlBlockDao;

/**
 * 工具_线程监控模块_Url禁用 DAO接口实现
 */
public class SysAdminUrlBlockDaoImp extends BaseDaoImp implements
		ISysAdminUrlBlockDao {

}
