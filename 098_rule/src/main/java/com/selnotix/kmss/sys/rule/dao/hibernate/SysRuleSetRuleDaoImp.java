package com.selnotix.kmss.sys.rule.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.sys.rule.dao.ISysRuleSetRuleDao;

/**
 * 规则配置 DAO 接口实现
 * 
 */
public class SysRuleSetRuleDaoImp extends BaseDaoImp
		implements ISysRuleSetRuleDao {

}
