package com.selnotix.kmss.fssc.loan.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.fssc.loan.dao.IFsscLoanPayWarnDao;

/**
 * 大额付款预警Dao接口实现
 *
 */
public class FsscLoanPayWarnDaoImp extends BaseDaoImp implements IFsscLoanPayWarnDao {
}
