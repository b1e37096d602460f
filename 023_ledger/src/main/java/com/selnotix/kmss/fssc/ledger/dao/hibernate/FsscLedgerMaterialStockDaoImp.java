/*
 * Binds IFsscLedgerMaterialStockDao to BaseDaoImp and adds no behaviour of its own.
 */
package com.selnotix.kmss.fssc.ledger.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.fssc.ledger.dao.IFsscLedgerMaterialStockDao;

public class FsscLedgerMaterialStockDaoImp extends BaseDaoImp implements IFsscLedgerMaterialStockDao {
}
