package com.selnotix.kmss.kms.log.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 模块搜索历史记录接口
 */
public interface IKmsLogSearchHistoryDao extends IBaseDao{
	
}
