/*
 * Wraps the BaseDaoImp insert and update for FsscLedgerInvoice so the audit fields are filled. On
 * both paths the creator and creation time default to the current user and now when they are null.
 * On every update the alteror and alter time are overwritten.
 */
package com.selnotix.kmss.fssc.ledger.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.fssc.ledger.dao.IFsscLedgerInvoiceDao;
import com.selnotix.kmss.fssc.ledger.model.FsscLedgerInvoice;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

public class FsscLedgerInvoiceDaoImp extends BaseDaoImp implements IFsscLedgerInvoiceDao
{

	@Override
	public String add(IBaseModel modelObj) throws Exception {
		FsscLedgerInvoice fsscLedgerInvoice = (FsscLedgerInvoice) modelObj;
		// 创建人为空，创建人默认当前用户
		if (fsscLedgerInvoice.getDocCreator() == null) {
			// UserUtil.getUser() supplies the current user; a creator that is already set is never
			// replaced.
			fsscLedgerInvoice.setDocCreator(UserUtil.getUser());
		}
		if (fsscLedgerInvoice.getDocCreateTime() == null) {
			fsscLedgerInvoice.setDocCreateTime(new Date());
		}
		return super.add(fsscLedgerInvoice);
	}

	/**
	 * Applies the same null defaults as add, so records first saved without a creator get one
	 * here. It then stamps the current user and time as the last alteror on every call, replacing
	 * any earlier values.
	 */
	@Override
	public void update(IBaseModel modelObj) throws Exception {
		FsscLedgerInvoice fsscLedgerInvoice = (FsscLedgerInvoice) modelObj;
		// 创建人为空，创建人默认当前用户
		if (fsscLedgerInvoice.getDocCreator() == null) {
			fsscLedgerInvoice.setDocCreator(UserUtil.getUser());
		}
		if (fsscLedgerInvoice.getDocCreateTime() == null) {
			fsscLedgerInvoice.setDocCreateTime(new Date());
		}
		// 设置修改人，修改时间
		fsscLedgerInvoice.setDocAlteror(UserUtil.getUser());
		fsscLedgerInvoice.setDocAlterTime(new Date());
		super.update(fsscLedgerInvoice);
	}

}
