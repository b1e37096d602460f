/*
 * Declares no members of its own; every operation is inherited from BaseDaoImp and offered through
 * IKmsEvaluateDocMonthCountDao.
 */
package com.selnotix.kmss.kms.evaluate.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.kms.evaluate.dao.IKmsEvaluateDocMonthCountDao;

public class KmsEvaluateDocMonthCountDaoImp extends BaseDaoImp implements  IKmsEvaluateDocMonthCountDao{
}
