/*
 * Wiki category preview data access, made up only of the inherited simple category preview
 * operations.
 */
package com.selnotix.kmss.kms.wiki.dao;

import com.selnotix.kmss.sys.simplecategory.dao.hibernate.ISysSimpleCategoryPreviewDao;

public interface IKmsWikiCategoryPreviewDaoImp extends
		ISysSimpleCategoryPreviewDao {

}
