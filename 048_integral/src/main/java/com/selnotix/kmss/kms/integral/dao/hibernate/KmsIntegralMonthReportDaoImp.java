/*
 * Joins IKmsIntegralMonthReportDao to BaseDaoImp, which supplies all data access; this class adds
 * nothing.
 */
package com.selnotix.kmss.kms.integral.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.kms.integral.dao.IKmsIntegralMonthReportDao;

public class KmsIntegralMonthReportDaoImp extends BaseDaoImp implements IKmsIntegralMonthReportDao{
}
