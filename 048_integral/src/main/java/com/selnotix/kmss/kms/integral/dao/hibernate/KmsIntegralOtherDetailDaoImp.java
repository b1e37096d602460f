/*
 * Implements IKmsIntegralOtherDetailDao purely through BaseDaoImp, with no members of its own
 * declared.
 */
package com.selnotix.kmss.kms.integral.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.kms.integral.dao.IKmsIntegralOtherDetailDao;

public class KmsIntegralOtherDetailDaoImp extends BaseDaoImp implements IKmsIntegralOtherDetailDao{
}
