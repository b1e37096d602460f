package com.selnotix.kmss.sys.doc.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.sys.doc.dao.ISysDocBaseInfoDao;

/**
 * Data access of knowledge documents through the base dao.
 */
public class SysDocBaseInfoDaoImp extends BaseDaoImp implements ISysDocBaseInfoDao {
}
