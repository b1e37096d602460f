package com.selnotix.kmss.sys.rule.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 规则配置 DAO
 * 
 */
public interface ISysRuleSetRuleDao extends IBaseDao {

}
