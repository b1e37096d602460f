package com.selnotix.kmss.sys.tag.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.sys.tag.dao.ISysTagMonthLogDao;

/**
 * 用户搜索词月统计DAO实现类
 */
public class SysTagMonthLogDaoImp extends BaseDaoImp implements ISysTagMonthLogDao {

}
