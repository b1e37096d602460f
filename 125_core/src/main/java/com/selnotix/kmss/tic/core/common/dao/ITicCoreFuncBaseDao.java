package com.selnotix.kmss.tic.core.common.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 所有接入和输出配置的公用类 Dao 接口
 * 
 */
public interface ITicCoreFuncBaseDao extends IBaseDao {

}
