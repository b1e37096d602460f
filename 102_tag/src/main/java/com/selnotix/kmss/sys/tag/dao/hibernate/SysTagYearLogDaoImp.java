package com.selnotix.kmss.sys.tag.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.sys.tag.dao.ISysTagYearLogDao;

/**
 * 用户搜索词年统计DAO实现类
 */
public class SysTagYearLogDaoImp extends BaseDaoImp implements ISysTagYearLogDao {

}
