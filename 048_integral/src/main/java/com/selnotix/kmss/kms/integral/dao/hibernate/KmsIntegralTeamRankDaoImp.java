/*
 * Satisfies IKmsIntegralTeamRankDao entirely by inheriting BaseDaoImp, declaring no fields or
 * methods.
 */
package com.selnotix.kmss.kms.integral.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.kms.integral.dao.IKmsIntegralTeamRankDao;

public class KmsIntegralTeamRankDaoImp extends BaseDaoImp implements IKmsIntegralTeamRankDao{
}
