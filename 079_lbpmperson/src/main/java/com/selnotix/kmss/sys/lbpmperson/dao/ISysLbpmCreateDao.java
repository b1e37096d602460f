package com.selnotix.kmss.sys.lbpmperson.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 流程个人设置DAO
 * 
 */
public abstract interface ISysLbpmCreateDao extends IBaseDao
{

}
