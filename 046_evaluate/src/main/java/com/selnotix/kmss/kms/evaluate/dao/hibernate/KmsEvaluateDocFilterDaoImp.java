/*
 * Declares no members; all of its behaviour comes from BaseDaoImp, exposed through the
 * IKmsEvaluateDocFilterDao interface.
 */
package com.selnotix.kmss.kms.evaluate.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.kms.evaluate.dao.IKmsEvaluateDocFilterDao;

public class KmsEvaluateDocFilterDaoImp extends BaseDaoImp implements  IKmsEvaluateDocFilterDao{
}
