package com.selnotix.kmss.kms.log.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 咨询问题接口
 */
public interface IKmsLogAskContextDao extends IBaseDao{
	
}
