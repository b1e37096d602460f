/*
 * Maps IKmsIntegralModuleMonthDao onto BaseDaoImp; every data operation is inherited, none added
 * here.
 */
package com.selnotix.kmss.kms.integral.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.kms.integral.dao.IKmsIntegralModuleMonthDao;

public class KmsIntegralModuleMonthDaoImp extends BaseDaoImp implements IKmsIntegralModuleMonthDao{
}
