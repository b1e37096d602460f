package com.selnotix.kmss.sys.rule.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.sys.rule.dao.ISysRuleSetParamDao;

/**
 * 规则参数配置 DAO 接口实现
 * 
 */
public class SysRuleSetParamDaoImp extends BaseDaoImp
		implements ISysRuleSetParamDao {

}
