/*
 * Stamps large-payment loan transfer records with the current user and time on insert, then saves
 * them through the base DAO.
 */
package com.selnotix.kmss.fssc.loan.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.fssc.loan.dao.IFsscLoanTransferDao;
import com.selnotix.kmss.fssc.loan.model.FsscLoanTransfer;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

/**
 * 大额付款借款转支付Dao接口实现
 *
 */
public class FsscLoanTransferDaoImp extends BaseDaoImp implements IFsscLoanTransferDao {

    /**
     * The creator and creation time are set only when still null, so values the caller supplied
     * are kept.
     */
    @Override
    public String add(IBaseModel modelObj) throws Exception {
        FsscLoanTransfer fsscLoanTransfer = (FsscLoanTransfer) modelObj;
        if (fsscLoanTransfer.getDocCreator() == null) {
            fsscLoanTransfer.setDocCreator(UserUtil.getUser());
        }
        if (fsscLoanTransfer.getDocCreateTime() == null) {
            fsscLoanTransfer.setDocCreateTime(new Date());
        }
        return super.add(fsscLoanTransfer);
    }

}
