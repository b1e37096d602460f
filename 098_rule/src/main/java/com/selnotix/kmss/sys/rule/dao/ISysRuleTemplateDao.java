package com.selnotix.kmss.sys.rule.dao;

import com.selnotix.kmss.common.dao.IBaseCoreDao;

/**
 * 规则模版 DAO
 * 
 */
public interface ISysRuleTemplateDao extends IBaseCoreDao {

}
