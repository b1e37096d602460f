package com.selnotix.kmss.fssc.ledger.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 合同台账
 */
public interface IFsscLedgerContractDao extends IBaseDao
{
}
