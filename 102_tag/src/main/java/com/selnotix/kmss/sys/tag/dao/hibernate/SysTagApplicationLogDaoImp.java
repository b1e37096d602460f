package com.selnotix.kmss.sys.tag.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.sys.tag.dao.ISysTagApplicationLogDao;

/**
 * 标签应用日志DAO实现类
 */
public class SysTagApplicationLogDaoImp extends BaseDaoImp implements
		ISysTagApplicationLogDao {

}
