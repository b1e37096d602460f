/*
 * Implements IKmsIntegralDeptCountDao purely through BaseDaoImp, with no members of its own
 * declared.
 */
package com.selnotix.kmss.kms.integral.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.kms.integral.dao.IKmsIntegralDeptCountDao;

public class KmsIntegralDeptCountDaoImp extends BaseDaoImp implements IKmsIntegralDeptCountDao {

}
