/*
 * Reuses the simple-category data-access implementation unchanged, exposed through this module's
 * own category interface.
 */
package com.selnotix.kmss.kms.ask.dao.hibernate;

import com.selnotix.kmss.kms.ask.dao.IKmsAskCategoryDao;
import com.selnotix.kmss.sys.simplecategory.dao.hibernate.SysSimpleCategoryDaoImp;

public class KmsAskCategoryDaoImp extends SysSimpleCategoryDaoImp implements
		IKmsAskCategoryDao {
}
