package com.selnotix.kmss.sys.tag.dao.hibernate;

import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataDaoImp;
import com.selnotix.kmss.sys.tag.dao.ISysTagGroupDao;

/**
 * 标签分组DAO实现类
 */
public class SysTagGroupDaoImp extends ExtendDataDaoImp implements
		ISysTagGroupDao {

}
