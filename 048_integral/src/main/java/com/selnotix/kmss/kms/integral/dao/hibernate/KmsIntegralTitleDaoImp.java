/*
 * Maps IKmsIntegralTitleDao onto BaseDaoImp; every data operation is inherited, none added here.
 */
package com.selnotix.kmss.kms.integral.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.kms.integral.dao.IKmsIntegralTitleDao;

public class KmsIntegralTitleDaoImp extends BaseDaoImp implements IKmsIntegralTitleDao {
}
