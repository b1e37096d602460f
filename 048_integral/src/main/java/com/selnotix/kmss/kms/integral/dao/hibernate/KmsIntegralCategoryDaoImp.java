/*
 * Joins IKmsIntegralCategoryDao to BaseDaoImp, which supplies all data access; this class adds
 * nothing.
 */
package com.selnotix.kmss.kms.integral.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.kms.integral.dao.IKmsIntegralCategoryDao;

public class KmsIntegralCategoryDaoImp extends BaseDaoImp implements IKmsIntegralCategoryDao{
}
