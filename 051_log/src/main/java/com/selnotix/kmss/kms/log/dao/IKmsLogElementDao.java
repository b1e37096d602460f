package com.selnotix.kmss.kms.log.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 模块接口
 */
public interface IKmsLogElementDao extends IBaseDao{
	
}
