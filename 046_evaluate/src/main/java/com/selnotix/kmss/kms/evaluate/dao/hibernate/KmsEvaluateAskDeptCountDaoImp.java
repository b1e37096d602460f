/*
 * Declares no members of its own; every operation is inherited from BaseDaoImp and offered through
 * IKmsEvaluateAskDeptCountDao.
 */
package com.selnotix.kmss.kms.evaluate.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.kms.evaluate.dao.IKmsEvaluateAskDeptCountDao;

public class KmsEvaluateAskDeptCountDaoImp extends BaseDaoImp implements  IKmsEvaluateAskDeptCountDao{
}
