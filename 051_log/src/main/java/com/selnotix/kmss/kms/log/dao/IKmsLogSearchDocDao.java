package com.selnotix.kmss.kms.log.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 文档搜索接口
 */
public interface IKmsLogSearchDocDao extends IBaseDao{
	
}
