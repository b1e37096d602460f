/*
 * Persists payments with audit fields filled in. Both add and update set the creator and create
 * time only when they are null. They then always overwrite the alteror with the current user and
 * the alter time with now before delegating to BaseDaoImp.
 */
package com.selnotix.kmss.fssc.cashier.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.fssc.cashier.dao.IFsscCashierPaymentDao;
import com.selnotix.kmss.fssc.cashier.model.FsscCashierPayment;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

public class FsscCashierPaymentDaoImp extends BaseDaoImp implements IFsscCashierPaymentDao{

	@Override
	public String add(IBaseModel modelObj) throws Exception {
		FsscCashierPayment fsscCashierPayment = (FsscCashierPayment)modelObj;
		if(fsscCashierPayment.getDocCreator()==null){
			fsscCashierPayment.setDocCreator(UserUtil.getUser());
		}
		if(fsscCashierPayment.getDocCreateTime()==null){
			fsscCashierPayment.setDocCreateTime(new Date());
		}
		// Unlike the creator fields, these two are overwritten on every call, so an alteror set by
		// the caller never survives.
		fsscCashierPayment.setDocAlteror(UserUtil.getUser());
		fsscCashierPayment.setDocAlterTime(new Date());
		return super.add(fsscCashierPayment);
	}
	
	@Override
	public void update(IBaseModel modelObj) throws Exception {
		FsscCashierPayment fsscCashierPayment = (FsscCashierPayment)modelObj;
		// Filling missing creator data here means a record saved without it gains the current user
		// and time on its next update.
		if(fsscCashierPayment.getDocCreator()==null){
			fsscCashierPayment.setDocCreator(UserUtil.getUser());
		}
		if(fsscCashierPayment.getDocCreateTime()==null){
			fsscCashierPayment.setDocCreateTime(new Date());
		}
		fsscCashierPayment.setDocAlteror(UserUtil.getUser());
		fsscCashierPayment.setDocAlterTime(new Date());
		super.update(fsscCashierPayment);
	}
}
