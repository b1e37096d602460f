/*
 * Implements IKmsIntegralPersonTotalDao purely through BaseDaoImp, with no fields or methods of
 * its own declared.
 */
package com.selnotix.kmss.kms.integral.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.kms.integral.dao.IKmsIntegralPersonTotalDao;

public class KmsIntegralPersonTotalDaoImp  extends BaseDaoImp  implements IKmsIntegralPersonTotalDao {

}
