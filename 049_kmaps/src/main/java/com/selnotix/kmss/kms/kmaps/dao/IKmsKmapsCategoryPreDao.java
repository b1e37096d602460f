package com.selnotix.kmss.kms.kmaps.dao;

import com.selnotix.kmss.sys.simplecategory.dao.hibernate.ISysSimpleCategoryPreviewDao;

/**
 * Category preview DAO of the maps; adds nothing to ISysSimpleCategoryPreviewDao.
 */
public interface IKmsKmapsCategoryPreDao extends ISysSimpleCategoryPreviewDao {
}
