/*
 * Declares no members; BaseDaoImp supplies all behaviour under the IKmsIntroExpertDao type.
 */
package com.selnotix.kmss.kms.expert.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.kms.expert.dao.IKmsIntroExpertDao;

public class KmsIntroExpertDaoImp extends BaseDaoImp implements IKmsIntroExpertDao {

}
