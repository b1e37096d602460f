package com.selnotix.kmss.sys.rule.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.sys.rule.dao.ISysRuleSetDocDao;

/**
 * 规则制度 DAO 接口实现
 * 
 */
public class SysRuleSetDocDaoImp extends BaseDaoImp
		implements
			ISysRuleSetDocDao {

}
