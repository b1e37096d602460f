package com.selnotix.kmss.fssc.ledger.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 合同付款条款
 */
public interface IFsscLedgerContractClauseDao extends IBaseDao
{
}
