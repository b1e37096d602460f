/*
 * Catalog-content DAO whose storage operations all come from BaseDaoImp unchanged.
 */
package com.selnotix.kmss.kms.kmtopic.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.kms.kmtopic.dao.IKmsKmtopicCatelogContentDao;

public class KmsKmtopicCatelogContentDaoImp extends BaseDaoImp implements IKmsKmtopicCatelogContentDao {

}
