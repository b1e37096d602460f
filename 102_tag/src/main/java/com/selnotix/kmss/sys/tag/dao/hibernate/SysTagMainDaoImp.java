package com.selnotix.kmss.sys.tag.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseCoreInnerDaoImp;
import com.selnotix.kmss.sys.tag.dao.ISysTagMainDao;

/**
 * 标签主文档DAO实现类
 */
public class SysTagMainDaoImp extends BaseCoreInnerDaoImp implements
		ISysTagMainDao {

}
