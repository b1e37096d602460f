/*
 * Category preview DAO interface that adds nothing to ISysSimpleCategoryPreviewDao.
 */
package com.selnotix.kmss.kms.category.dao;

import com.selnotix.kmss.sys.simplecategory.dao.hibernate.ISysSimpleCategoryPreviewDao;

public interface IKmsCategoryPreviewDao extends ISysSimpleCategoryPreviewDao {

}
