package com.selnotix.kmss.sys.rule.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 规则参数配置 DAO
 * 
 */
public interface ISysRuleSetParamDao extends IBaseDao {

}
