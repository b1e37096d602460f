package com.selnotix.kmss.sys.rule.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 规则制度 DAO
 * 
 */
public interface ISysRuleSetDocDao extends IBaseDao {

}
