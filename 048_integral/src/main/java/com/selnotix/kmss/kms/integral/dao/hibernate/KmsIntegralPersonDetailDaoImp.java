/*
 * Satisfies IKmsIntegralPersonDetailDao entirely by inheriting BaseDaoImp, declaring no fields or
 * methods of its own.
 */
package com.selnotix.kmss.kms.integral.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.kms.integral.dao.IKmsIntegralPersonDetailDao;

public class KmsIntegralPersonDetailDaoImp extends BaseDaoImp implements IKmsIntegralPersonDetailDao {

}
