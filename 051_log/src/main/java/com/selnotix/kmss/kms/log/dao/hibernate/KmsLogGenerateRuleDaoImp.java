package com.selnotix.kmss.kms.log.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.kms.log.dao.IKmsLogGenerateRuleDao;

/**
 * 操作日志生成规则
 */
public class KmsLogGenerateRuleDaoImp extends BaseDaoImp implements IKmsLogGenerateRuleDao {

}
