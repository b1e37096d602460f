package com.selnotix.kmss.kms.log.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 综合查询接口
 */
public interface IKmsLogSearchDao extends IBaseDao{
	
}
