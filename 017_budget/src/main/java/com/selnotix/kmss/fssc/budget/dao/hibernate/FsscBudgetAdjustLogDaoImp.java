/*
 * Saves budget adjustment log entries, filling in a creator from UserUtil.getUser() and a creation
 * time when either is missing.
 */
package com.selnotix.kmss.fssc.budget.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.fssc.budget.dao.IFsscBudgetAdjustLogDao;
import com.selnotix.kmss.fssc.budget.model.FsscBudgetAdjustLog;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

/**
 * 预算调整日志 数据访问接口实现
 * 
 */
public class FsscBudgetAdjustLogDaoImp extends BaseDaoImp implements IFsscBudgetAdjustLogDao {

	@Override
	public String add(IBaseModel modelObj) throws Exception {
		// A model of another type throws ClassCastException here, before any save.
		FsscBudgetAdjustLog fsscBudgetAdjustLog = (FsscBudgetAdjustLog) modelObj;
		if (fsscBudgetAdjustLog.getDocCreator() == null) {
			fsscBudgetAdjustLog.setDocCreator(UserUtil.getUser());
		}
		if (fsscBudgetAdjustLog.getDocCreateTime() == null) {
			// The time is taken at save time, not when the log entry was built.
			fsscBudgetAdjustLog.setDocCreateTime(new Date());
		}
		return super.add(fsscBudgetAdjustLog);
	}
}
