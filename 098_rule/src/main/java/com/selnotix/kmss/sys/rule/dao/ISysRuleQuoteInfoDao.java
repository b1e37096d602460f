package com.selnotix.kmss.sys.rule.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 规则的引用信息 DAO
 * 
 */
public interface ISysRuleQuoteInfoDao extends IBaseDao {

}
