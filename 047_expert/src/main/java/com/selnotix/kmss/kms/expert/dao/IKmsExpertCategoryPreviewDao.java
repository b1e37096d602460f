/*
 * Declares no members, so it offers only the inherited ISysSimpleCategoryPreviewDao contract.
 */
package com.selnotix.kmss.kms.expert.dao;

import com.selnotix.kmss.sys.simplecategory.dao.hibernate.ISysSimpleCategoryPreviewDao;

public interface IKmsExpertCategoryPreviewDao extends ISysSimpleCategoryPreviewDao {

}
