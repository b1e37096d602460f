package com.selnotix.kmss.sys.rule.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.sys.rule.dao.ISysRuleQuoteInfoDao;

/**
 * 规则的引用信息 DAO 接口实现
 * 
 */
public class SysRuleQuoteInfoDaoImp extends BaseDaoImp
		implements ISysRuleQuoteInfoDao {

}
