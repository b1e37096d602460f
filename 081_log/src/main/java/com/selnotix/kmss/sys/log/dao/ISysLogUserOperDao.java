package com.selnotix.kmss.sys.log.dao;

import com.selnotix.kmss.sys.log.common.dao.IDocBaseDao;
import com.selnotix.kmss.sys.log.model.SysLogUserOper;

/**
 * 操作日志表(文档类)
 */
public interface ISysLogUserOperDao extends IDocBaseDao<SysLogUserOper> {
}
