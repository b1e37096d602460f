package com.selnotix.kmss.sys.tag.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.sys.tag.dao.ISysTagSearchRecordDao;

/**
 * 标签搜索记录DAO实现类
 */
public class SysTagSearchRecordDaoImp extends BaseDaoImp implements
		ISysTagSearchRecordDao {

}
