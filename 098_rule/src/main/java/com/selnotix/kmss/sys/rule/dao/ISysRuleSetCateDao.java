package com.selnotix.kmss.sys.rule.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 规则制度分类(规则制度类型) DAO
 * 
 */
public interface ISysRuleSetCateDao extends IBaseDao {

}
