/*
 * Inserts item records with a creator and a creation time filled in, then leaves the save itself
 * to BaseDaoImp. Values the caller has already set are kept, and only null ones are filled.
 */
package com.selnotix.kmss.sys.iassister.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.iassister.dao.ISysIassisterItemDao;
import com.selnotix.kmss.sys.iassister.model.SysIassisterItem;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

public class SysIassisterItemDaoImp extends BaseDaoImp
		implements
			ISysIassisterItemDao {

	@Override
	public String add(IBaseModel modelObj) throws Exception {
		// Any model that is not a SysIassisterItem fails here with a ClassCastException before
		// anything is saved.
		SysIassisterItem sysIassisterItem = (SysIassisterItem) modelObj;
		if (sysIassisterItem.getDocCreator() == null) {
			sysIassisterItem.setDocCreator(UserUtil.getUser());
		}
		// Defaults to the current server time at the moment of insertion.
		if (sysIassisterItem.getDocCreateTime() == null) {
			sysIassisterItem.setDocCreateTime(new Date());
		}
		return super.add(sysIassisterItem);
	}

}
