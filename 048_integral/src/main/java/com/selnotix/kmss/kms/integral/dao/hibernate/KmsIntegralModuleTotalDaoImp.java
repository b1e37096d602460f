/*
 * Provides IKmsIntegralModuleTotalDao through BaseDaoImp alone, so any change in data access
 * belongs there.
 */
package com.selnotix.kmss.kms.integral.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.kms.integral.dao.IKmsIntegralModuleTotalDao;

public class KmsIntegralModuleTotalDaoImp extends BaseDaoImp implements IKmsIntegralModuleTotalDao{

}
