package com.selnotix.kmss.sys.tag.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.sys.tag.dao.ISysTagWeekLogDao;

/**
 * 用户搜索词周统计DAO实现类
 */
public class SysTagWeekLogDaoImp extends BaseDaoImp implements ISysTagWeekLogDao {

}
