package com.selnotix.kmss.sys.log.dao;

import com.selnotix.kmss.sys.log.common.dao.IDocBaseDao;
import com.selnotix.kmss.sys.log.model.SysLogSystem;

/**
 * 系统日志文档表
 * 
 */
public interface ISysLogSystemDao extends IDocBaseDao<SysLogSystem> {
}
