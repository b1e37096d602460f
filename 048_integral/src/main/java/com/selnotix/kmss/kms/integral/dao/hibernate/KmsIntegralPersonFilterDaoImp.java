/*
 * Maps IKmsIntegralPersonFilterDao onto BaseDaoImp; every data operation is inherited from it,
 * none added here.
 */
package com.selnotix.kmss.kms.integral.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.kms.integral.dao.IKmsIntegralPersonFilterDao;

public class KmsIntegralPersonFilterDaoImp extends BaseDaoImp implements IKmsIntegralPersonFilterDao {
}
