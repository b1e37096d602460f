/*
 * Saves FsscLedgerMaterial records through BaseDaoImp, setting a missing creation time to the
 * moment of insert.
 */
package com.selnotix.kmss.fssc.ledger.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.fssc.ledger.dao.IFsscLedgerMaterialDao;
import com.selnotix.kmss.fssc.ledger.model.FsscLedgerMaterial;

import java.util.Date;

public class FsscLedgerMaterialDaoImp extends BaseDaoImp implements IFsscLedgerMaterialDao {

    @Override
    public String add(IBaseModel modelObj) throws Exception {
        FsscLedgerMaterial fsscLedgerMaterial = (FsscLedgerMaterial) modelObj;
        // 申请日期默认为当前日期
        if (fsscLedgerMaterial.getDocCreateTime() == null) {
            // Set only when null, so a value the caller already set is kept.
            fsscLedgerMaterial.setDocCreateTime(new Date());
        }
        return super.add(fsscLedgerMaterial);
    }
}
