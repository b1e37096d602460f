/*
 * Backs IKmsIntegralRuleDao with BaseDaoImp alone; all data operations come from that parent.
 */
package com.selnotix.kmss.kms.integral.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.kms.integral.dao.IKmsIntegralRuleDao;

public class KmsIntegralRuleDaoImp  extends BaseDaoImp  implements IKmsIntegralRuleDao{

}
