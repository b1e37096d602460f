/*
 * Catalog-content DAO contract; declares nothing beyond what IBaseDao provides.
 */
package com.selnotix.kmss.kms.kmtopic.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface IKmsKmtopicCatelogContentDao extends IBaseDao {

}
