package com.selnotix.kmss.sys.rule.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.sys.rule.dao.ISysRuleSetCateDao;

/**
 * 规则制度分类(规则制度类型) DAO 接口实现
 * 
 */
public class SysRuleSetCateDaoImp extends BaseDaoImp
		implements ISysRuleSetCateDao {

}
