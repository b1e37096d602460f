/*
 * Declares no members of its own; every operation is inherited from BaseDaoImp and offered through
 * IKmsEvaluateAskDeptFilterDao.
 */
package com.selnotix.kmss.kms.evaluate.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.kms.evaluate.dao.IKmsEvaluateAskDeptFilterDao;

public class KmsEvaluateAskDeptFilterDaoImp extends BaseDaoImp implements  IKmsEvaluateAskDeptFilterDao{
}
