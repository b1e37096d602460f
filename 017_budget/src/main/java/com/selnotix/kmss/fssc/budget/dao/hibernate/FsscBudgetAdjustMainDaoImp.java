/*
 * Saves budget adjustment documents, stamping a creator and creation time before the base DAO save
 * when the caller left either null.
 */
package com.selnotix.kmss.fssc.budget.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.fssc.budget.dao.IFsscBudgetAdjustMainDao;
import com.selnotix.kmss.fssc.budget.model.FsscBudgetAdjustMain;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

/**
 * 预算调整单 数据访问接口实现
 * 
 */
public class FsscBudgetAdjustMainDaoImp extends BaseDaoImp implements IFsscBudgetAdjustMainDao {

	@Override
	public String add(IBaseModel modelObj) throws Exception {
		// A null modelObj passes this cast but then fails on getDocCreator with a
		// NullPointerException.
		FsscBudgetAdjustMain fsscBudgetAdjustMain = (FsscBudgetAdjustMain) modelObj;
		if (fsscBudgetAdjustMain.getDocCreator() == null) {
			fsscBudgetAdjustMain.setDocCreator(UserUtil.getUser());
		}
		// A creation time the caller already set is left as it is.
		if (fsscBudgetAdjustMain.getDocCreateTime() == null) {
			fsscBudgetAdjustMain.setDocCreateTime(new Date());
		}
		// The save runs only after both fields are filled.
		return super.add(fsscBudgetAdjustMain);
	}

}
