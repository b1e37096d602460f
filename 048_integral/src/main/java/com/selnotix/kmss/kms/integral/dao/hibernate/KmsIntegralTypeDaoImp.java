/*
 * Provides IKmsIntegralTypeDao through BaseDaoImp alone, so any change in data access belongs
 * there.
 */
package com.selnotix.kmss.kms.integral.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.kms.integral.dao.IKmsIntegralTypeDao;

public class KmsIntegralTypeDaoImp extends BaseDaoImp implements IKmsIntegralTypeDao {

}
