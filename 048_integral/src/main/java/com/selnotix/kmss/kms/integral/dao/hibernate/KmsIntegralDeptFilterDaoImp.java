/*
 * Backs IKmsIntegralDeptFilterDao with BaseDaoImp alone; all data operations come from that
 * parent.
 */
package com.selnotix.kmss.kms.integral.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.kms.integral.dao.IKmsIntegralDeptFilterDao;

public class KmsIntegralDeptFilterDaoImp extends BaseDaoImp implements IKmsIntegralDeptFilterDao {

}
