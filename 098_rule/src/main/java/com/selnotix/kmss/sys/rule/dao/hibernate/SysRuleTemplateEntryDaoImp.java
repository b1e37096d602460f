package com.selnotix.kmss.sys.rule.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.sys.rule.dao.ISysRuleTemplateEntryDao;

/**
 * 规则模版明细表 DAO 接口实现
 * 
 */
public class SysRuleTemplateEntryDaoImp extends BaseDaoImp
		implements
			ISysRuleTemplateEntryDao {

}
