/*
 * Rule detail DAO that adds nothing to BaseDaoImp's inherited behaviour.
 */
package com.selnotix.kmss.fssc.cashier.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.fssc.cashier.dao.IFsscCashierRuleDetailDao;

public class FsscCashierRuleDetailDaoImp extends BaseDaoImp implements IFsscCashierRuleDetailDao{
	
}
