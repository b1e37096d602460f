package com.selnotix.kmss.sys.lbpmperson.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.sys.lbpmperson.dao.ISysLbpmCreateDao;
import com.selnotix.kmss.sys.lbpmperson.dao.ISysLbpmPersonDao;

/**
 * 流程个人设置DAO实现
 * 
 */
public class SysLbpmPersonDaoImp extends BaseDaoImp implements ISysLbpmPersonDao, ISysLbpmCreateDao
{    
}
