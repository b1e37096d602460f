package com.selnotix.kmss.kms.log.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 操作日志生成规则接口
 */
public interface IKmsLogGenerateRuleDao extends IBaseDao{
	
}
