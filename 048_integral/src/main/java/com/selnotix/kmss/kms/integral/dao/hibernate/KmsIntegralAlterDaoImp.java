/*
 * Binds IKmsIntegralAlterDao to BaseDaoImp; every data operation is inherited, none added here.
 */
package com.selnotix.kmss.kms.integral.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.kms.integral.dao.IKmsIntegralAlterDao;

public class KmsIntegralAlterDaoImp  extends BaseDaoImp implements IKmsIntegralAlterDao{

}
