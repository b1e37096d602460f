package com.selnotix.kmss.sys.rule.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 规则模版明细表 DAO
 * 
 */
public interface ISysRuleTemplateEntryDao extends IBaseDao {

}
