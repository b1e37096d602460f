package com.selnotix.kmss.sys.tag.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.sys.tag.dao.ISysTagTopLogDao;

/**
 * 标签热搜TOP日志DAO实现类
 */
public class SysTagTopLogDaoImp extends BaseDaoImp implements ISysTagTopLogDao {

}
