/*
 * Satisfies IKmsIntegralModuleDao entirely by inheriting BaseDaoImp, declaring no fields or
 * methods itself.
 */
package com.selnotix.kmss.kms.integral.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.kms.integral.dao.IKmsIntegralModuleDao;

public class KmsIntegralModuleDaoImp extends BaseDaoImp implements IKmsIntegralModuleDao{

}
