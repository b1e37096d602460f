package com.selnotix.kmss.sys.auditlog.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.sys.auditlog.dao.ISysAuditlogDao;

/**
 * 审计日志 DAO接口实现
 */
public class SysAuditlogDaoImp extends BaseDaoImp implements ISysAuditlogDao {

}
