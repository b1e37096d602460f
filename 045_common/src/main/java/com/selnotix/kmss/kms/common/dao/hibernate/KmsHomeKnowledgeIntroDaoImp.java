/*
 * Empty implementation; all behavior is inherited from BaseDaoImp.
 */
package com.selnotix.kmss.kms.common.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.kms.common.dao.IKmsHomeKnowledgeIntroDao;

public class KmsHomeKnowledgeIntroDaoImp extends BaseDaoImp implements
		IKmsHomeKnowledgeIntroDao {

}
