/*
 * A DAO contract with no members of its own; everything comes from IBaseDao.
 */
package com.selnotix.kmss.fssc.ledger.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface IFsscLedgerMaterialStockDao extends IBaseDao {
}
