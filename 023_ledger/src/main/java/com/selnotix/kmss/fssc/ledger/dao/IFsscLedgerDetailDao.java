package com.selnotix.kmss.fssc.ledger.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 合同台账-合同明细
 */
public interface IFsscLedgerDetailDao extends IBaseDao
{
}
