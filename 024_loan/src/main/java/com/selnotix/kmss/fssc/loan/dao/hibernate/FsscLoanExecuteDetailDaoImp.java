/*
 * Keeps the alteration time of loan execution detail records current: both insert and update set
 * it to now before passing the record to the base DAO.
 */
package com.selnotix.kmss.fssc.loan.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.fssc.loan.dao.IFsscLoanExecuteDetailDao;
import com.selnotix.kmss.fssc.loan.model.FsscLoanExecuteDetail;

import java.util.Date;

/**
 * 借款执行情况Dao接口实现
 * 
 */
public class FsscLoanExecuteDetailDaoImp extends BaseDaoImp implements IFsscLoanExecuteDetailDao {

	@Override
	public String add(IBaseModel modelObj) throws Exception {
		FsscLoanExecuteDetail fsscLoanExecuteDetail = (FsscLoanExecuteDetail) modelObj;
		// Creation time is filled only when absent. It and the alteration time come from separate
		// Date objects, so on a new record they can differ slightly.
		if(fsscLoanExecuteDetail.getDocCreateTime() == null )
			fsscLoanExecuteDetail.setDocCreateTime(new Date());
		fsscLoanExecuteDetail.setDocAlterTime(new Date());
		return super.add(fsscLoanExecuteDetail);
	}

	@Override
	public void update(IBaseModel modelObj) throws Exception {
		FsscLoanExecuteDetail fsscLoanExecuteDetail = (FsscLoanExecuteDetail) modelObj;
		// Unlike add, update never touches the creation time.
		fsscLoanExecuteDetail.setDocAlterTime(new Date());
		super.update(fsscLoanExecuteDetail);
	}
}
