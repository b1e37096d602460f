/*
 * Declares no members of its own; every operation is inherited from BaseDaoImp and offered through
 * IKmsEvaluatePersonalDetailDao.
 */
package com.selnotix.kmss.kms.evaluate.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.kms.evaluate.dao.IKmsEvaluatePersonalDetailDao;

public class KmsEvaluatePersonalDetailDaoImp extends BaseDaoImp implements  IKmsEvaluatePersonalDetailDao{
}
