/*
 * Adds no behaviour; payment detail persistence is exactly that of BaseDaoImp.
 */
package com.selnotix.kmss.fssc.cashier.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.fssc.cashier.dao.IFsscCashierPaymentDetailDao;

public class FsscCashierPaymentDetailDaoImp extends BaseDaoImp implements IFsscCashierPaymentDetailDao{

}
