/*
 * Declares no members; BaseDaoImp supplies all behaviour under the IKmsExpertAreaDao type.
 */
package com.selnotix.kmss.kms.expert.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.kms.expert.dao.IKmsExpertAreaDao;

public class KmsExpertAreaDaoImp extends BaseDaoImp implements IKmsExpertAreaDao {
}
