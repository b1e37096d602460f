package com.selnotix.kmss.sys.tag.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.sys.tag.dao.ISysTagSeasonLogDao;

/**
 * 用户搜索词季度统计DAO实现类
 */
public class SysTagSeasonLogDaoImp extends BaseDaoImp implements ISysTagSeasonLogDao {

}
