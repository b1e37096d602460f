/*
 * Declares no members; all of its behaviour comes from BaseDaoImp, exposed through the
 * IKmsEvaluateDocRankDao interface.
 */
package com.selnotix.kmss.kms.evaluate.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.kms.evaluate.dao.IKmsEvaluateDocRankDao;

public class KmsEvaluateDocRankDaoImp extends BaseDaoImp implements  IKmsEvaluateDocRankDao{
}
