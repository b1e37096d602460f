package com.selnotix.kmss.kms.log.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 应用流程接口
 */
public interface IKmsLogAppDao extends IBaseDao{
	
}
