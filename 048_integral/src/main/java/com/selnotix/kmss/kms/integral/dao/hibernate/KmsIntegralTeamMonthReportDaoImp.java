/*
 * Implements IKmsIntegralTeamMonthReportDao purely through BaseDaoImp, with no members of its own
 * declared here.
 */
package com.selnotix.kmss.kms.integral.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.kms.integral.dao.IKmsIntegralTeamMonthReportDao;

public class KmsIntegralTeamMonthReportDaoImp extends BaseDaoImp implements IKmsIntegralTeamMonthReportDao{
}
