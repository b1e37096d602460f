/*
 * Category DAO that reuses SysSimpleCategoryDaoImp behaviour unchanged and is typed as
 * IKmsKmtopicCategoryDao for callers.
 */
package com.selnotix.kmss.kms.kmtopic.dao.hibernate;

import com.selnotix.kmss.kms.kmtopic.dao.IKmsKmtopicCategoryDao;
import com.selnotix.kmss.sys.simplecategory.dao.hibernate.SysSimpleCategoryDaoImp;

public class KmsKmtopicCategoryDaoImp extends
        SysSimpleCategoryDaoImp implements IKmsKmtopicCategoryDao {

}
