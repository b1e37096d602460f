package com.selnotix.kmss.kms.log.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 应用历史记录接口
 */
public interface IKmsLogAppHistoryDao extends IBaseDao{
	
}
