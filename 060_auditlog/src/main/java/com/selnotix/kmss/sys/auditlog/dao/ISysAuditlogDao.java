package com.selnotix.kmss.sys.auditlog.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 审计日志 DAO接口
 */
public interface ISysAuditlogDao extends IBaseDao {

}
