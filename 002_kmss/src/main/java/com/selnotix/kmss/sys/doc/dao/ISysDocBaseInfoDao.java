package com.selnotix.kmss.sys.doc.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * Data access of knowledge documents; the modules' document daos build on it.
 */
public interface ISysDocBaseInfoDao extends IBaseDao {
}
