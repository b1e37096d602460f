/*
 * Persists effect auth records through BaseDaoImp and defaults their audit fields before insert. A
 * null creator becomes the current user from UserUtil and a null create time becomes the current
 * moment, while preset values are kept. Updates are inherited unchanged, so these defaults apply
 * to add alone.
 */
package com.selnotix.kmss.fssc.budgeting.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.fssc.budgeting.dao.IFsscBudgetingEffectAuthDao;
import com.selnotix.kmss.fssc.budgeting.model.FsscBudgetingEffectAuth;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

public class FsscBudgetingEffectAuthDaoImp extends BaseDaoImp implements IFsscBudgetingEffectAuthDao {

	@Override
	public String add(IBaseModel modelObj) throws Exception {
		FsscBudgetingEffectAuth fsscBudgetingEffectAuth = (FsscBudgetingEffectAuth) modelObj;
		if (fsscBudgetingEffectAuth.getDocCreator() == null) {
			fsscBudgetingEffectAuth.setDocCreator(UserUtil.getUser());
		}
		if (fsscBudgetingEffectAuth.getDocCreateTime() == null) {
			fsscBudgetingEffectAuth.setDocCreateTime(new Date());
		}
		return super.add(fsscBudgetingEffectAuth);
	}

}
