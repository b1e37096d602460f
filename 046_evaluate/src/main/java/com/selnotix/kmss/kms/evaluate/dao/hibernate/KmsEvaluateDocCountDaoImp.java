/*
 * Declares no members; all of its behaviour comes from BaseDaoImp, exposed through the
 * IKmsEvaluateDocCountDao interface.
 */
package com.selnotix.kmss.kms.evaluate.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.kms.evaluate.dao.IKmsEvaluateDocCountDao;

public class KmsEvaluateDocCountDaoImp extends BaseDaoImp implements  IKmsEvaluateDocCountDao{
}
