/*
 * Persists budgeting auth records through BaseDaoImp and defaults their audit fields on insert
 * only. Before the inherited add runs, a null creator is set to the current user from UserUtil and
 * a null create time to the current moment. Values that are already set are kept.
 */
package com.selnotix.kmss.fssc.budgeting.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.fssc.budgeting.dao.IFsscBudgetingAuthDao;
import com.selnotix.kmss.fssc.budgeting.model.FsscBudgetingAuth;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

public class FsscBudgetingAuthDaoImp extends BaseDaoImp
        implements IFsscBudgetingAuthDao {

    @Override
	public String add(IBaseModel modelObj) throws Exception {
		FsscBudgetingAuth fsscBudgetingAuth = (FsscBudgetingAuth) modelObj;
		if (fsscBudgetingAuth.getDocCreator() == null) {
			fsscBudgetingAuth.setDocCreator(UserUtil.getUser());
		}
		if (fsscBudgetingAuth.getDocCreateTime() == null) {
			fsscBudgetingAuth.setDocCreateTime(new Date());
		}
		return super.add(fsscBudgetingAuth);
	}
}
