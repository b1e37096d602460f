/*
 * Declares no members of its own; every operation is inherited from BaseDaoImp and offered through
 * IKmsEvaluatePersonalFilterDao.
 */
package com.selnotix.kmss.kms.evaluate.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.kms.evaluate.dao.IKmsEvaluatePersonalFilterDao;

public class KmsEvaluatePersonalFilterDaoImp extends BaseDaoImp implements  IKmsEvaluatePersonalFilterDao{
}
