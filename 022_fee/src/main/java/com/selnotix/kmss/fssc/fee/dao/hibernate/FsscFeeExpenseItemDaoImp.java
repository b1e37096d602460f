/*
 * Joins BaseDaoImp to IFsscFeeExpenseItemDao without overriding anything, so all behaviour is
 * inherited.
 */
package com.selnotix.kmss.fssc.fee.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.fssc.fee.dao.IFsscFeeExpenseItemDao;

public class FsscFeeExpenseItemDaoImp extends BaseDaoImp implements IFsscFeeExpenseItemDao {

}
