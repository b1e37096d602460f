/*
 * Adds no methods; all behaviour comes from ISysSimpleCategoryPreviewDao.
 */
package com.selnotix.kmss.kms.multidoc.dao;

import com.selnotix.kmss.sys.simplecategory.dao.hibernate.ISysSimpleCategoryPreviewDao;

public interface IKmsMultidocCategoryPreviewDao extends
		ISysSimpleCategoryPreviewDao {
}
