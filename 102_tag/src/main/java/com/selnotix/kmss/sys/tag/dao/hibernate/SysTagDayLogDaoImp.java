package com.selnotix.kmss.sys.tag.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.sys.tag.dao.ISysTagDayLogDao;

/**
 * 用户搜索词日统计DAO实现类
 */
public class SysTagDayLogDaoImp extends BaseDaoImp implements ISysTagDayLogDao {

}
