/*
 * Persists budgeting org records through BaseDaoImp and defaults their audit fields on insert. A
 * null creator is set to the current user from UserUtil and a null create time to the current
 * moment, while preset values are kept.
 */
package com.selnotix.kmss.fssc.budgeting.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.fssc.budgeting.dao.IFsscBudgetingOrgDao;
import com.selnotix.kmss.fssc.budgeting.model.FsscBudgetingOrg;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

public class FsscBudgetingOrgDaoImp extends BaseDaoImp implements IFsscBudgetingOrgDao {

	@Override
	public String add(IBaseModel modelObj) throws Exception {
		FsscBudgetingOrg fsscBudgetingOrg = (FsscBudgetingOrg) modelObj;
		if (fsscBudgetingOrg.getDocCreator() == null) {
			fsscBudgetingOrg.setDocCreator(UserUtil.getUser());
		}
		if (fsscBudgetingOrg.getDocCreateTime() == null) {
			fsscBudgetingOrg.setDocCreateTime(new Date());
		}
		return super.add(fsscBudgetingOrg);
	}
}
