/*
 * Joins IKmsIntegralPersonRoleDao to BaseDaoImp, which supplies all data access; this class adds
 * no members.
 */
package com.selnotix.kmss.kms.integral.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.kms.integral.dao.IKmsIntegralPersonRoleDao;

public class KmsIntegralPersonRoleDaoImp extends BaseDaoImp  implements IKmsIntegralPersonRoleDao {
	
}
