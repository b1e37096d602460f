package com.selnotix.kmss.kms.log.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 文档专有操作日志明细接口
 */
public interface IKmsLogDocContextDao extends IBaseDao{
	
}
