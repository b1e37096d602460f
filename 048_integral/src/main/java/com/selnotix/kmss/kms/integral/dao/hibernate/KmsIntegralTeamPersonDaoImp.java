/*
 * Backs IKmsIntegralTeamPersonDao with BaseDaoImp alone; all data operations come from that
 * parent.
 */
package com.selnotix.kmss.kms.integral.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.kms.integral.dao.IKmsIntegralTeamPersonDao;

public class KmsIntegralTeamPersonDaoImp extends BaseDaoImp implements IKmsIntegralTeamPersonDao{
}
