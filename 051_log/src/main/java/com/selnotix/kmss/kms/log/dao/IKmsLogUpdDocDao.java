package com.selnotix.kmss.kms.log.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 文档修订接口
 */
public interface IKmsLogUpdDocDao extends IBaseDao{
	
}
