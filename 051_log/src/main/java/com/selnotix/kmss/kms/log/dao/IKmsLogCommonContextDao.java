package com.selnotix.kmss.kms.log.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 业务操作日志明细接口
 */
public interface IKmsLogCommonContextDao extends IBaseDao{
	
}
