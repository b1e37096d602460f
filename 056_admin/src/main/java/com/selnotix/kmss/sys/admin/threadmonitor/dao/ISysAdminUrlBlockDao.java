package com.selnotix.kmss.sys.admin.threadmonitor.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 工具_线程监控模块_Url禁用 DAO接口
 */
public interface ISysAdminUrlBlockDao extends IBaseDao {

}
