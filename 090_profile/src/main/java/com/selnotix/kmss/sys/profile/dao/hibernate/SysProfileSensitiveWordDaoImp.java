package com.selnotix.kmss.sys.profile.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.sys.profile.dao.ISysProfileSensitiveWordDao;

/**
 * 敏感词数据库实现
 */
public class SysProfileSensitiveWordDaoImp extends BaseDaoImp implements ISysProfileSensitiveWordDao{

}
