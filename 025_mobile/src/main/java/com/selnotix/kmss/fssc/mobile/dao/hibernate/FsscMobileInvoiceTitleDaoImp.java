/*
 * Stores invoice-title records through the base DAO, filling in creator and creation time on
 * insert when the caller left them null.
 */
package com.selnotix.kmss.fssc.mobile.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.fssc.mobile.dao.IFsscMobileInvoiceTitleDao;
import com.selnotix.kmss.fssc.mobile.model.FsscMobileInvoiceTitle;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

public class FsscMobileInvoiceTitleDaoImp extends BaseDaoImp implements
		IFsscMobileInvoiceTitleDao {

	@Override
	public String add(IBaseModel modelObj) throws Exception {
		// The cast throws ClassCastException for any other model type.
		FsscMobileInvoiceTitle fsscMobileInvoiceTitle = (FsscMobileInvoiceTitle) modelObj;
		// A creator or time already set by the caller is kept; only null values are filled, with
		// the current user and the current moment.
		if (fsscMobileInvoiceTitle.getDocCreator() == null) {
			fsscMobileInvoiceTitle.setDocCreator(UserUtil.getUser());
		}
		if (fsscMobileInvoiceTitle.getDocCreateTime() == null) {
			fsscMobileInvoiceTitle.setDocCreateTime(new Date());
		}
		return super.add(fsscMobileInvoiceTitle);
	}
	
}
