package com.selnotix.kmss.sys.rule.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseCoreInnerDaoImp;
import com.selnotix.kmss.sys.rule.dao.ISysRuleTemplateDao;

/**
 * 规则模版 DAO 接口实现
 * 
 */
public class SysRuleTemplateDaoImp extends BaseCoreInnerDaoImp
		implements ISysRuleTemplateDao {

}
