/*
 * Backs IKmsIntegralPersonCountDao with BaseDaoImp alone; all data operations come from that
 * parent class.
 */
package com.selnotix.kmss.kms.integral.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.kms.integral.dao.IKmsIntegralPersonCountDao;

public class KmsIntegralPersonCountDaoImp extends BaseDaoImp implements IKmsIntegralPersonCountDao {
}
