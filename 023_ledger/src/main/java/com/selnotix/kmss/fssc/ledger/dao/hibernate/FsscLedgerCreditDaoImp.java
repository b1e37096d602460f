/*
 * Saves FsscLedgerCredit records through BaseDaoImp and fills in a missing creation time before
 * the insert.
 */
package com.selnotix.kmss.fssc.ledger.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.fssc.ledger.dao.IFsscLedgerCreditDao;
import com.selnotix.kmss.fssc.ledger.model.FsscLedgerCredit;

import java.util.Date;

public class FsscLedgerCreditDaoImp extends BaseDaoImp implements IFsscLedgerCreditDao {
    @Override
    public String add(IBaseModel modelObj) throws Exception {
        // The cast throws ClassCastException for any other model type.
        FsscLedgerCredit fsscLedgerCredit = (FsscLedgerCredit) modelObj;
        // 申请日期默认为当前日期
        if (fsscLedgerCredit.getDocCreateTime() == null) {
            // Set only when null, so a creation time the caller already set is kept.
            fsscLedgerCredit.setDocCreateTime(new Date());
        }
        return super.add(fsscLedgerCredit);
    }
}
