/*
 * Declares no members; ExtendDataDaoImp supplies all behaviour under the IKmsExpertInfoDao type.
 */
package com.selnotix.kmss.kms.expert.dao.hibernate;

import com.selnotix.kmss.kms.expert.dao.IKmsExpertInfoDao;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataDaoImp;

public class KmsExpertInfoDaoImp extends ExtendDataDaoImp implements IKmsExpertInfoDao {
}
