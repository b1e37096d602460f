/*
 * Catalog DAO contract that adds no members to IBaseDao.
 */
package com.selnotix.kmss.kms.kmtopic.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface IKmsKmtopicCatelogDao extends IBaseDao {

}
