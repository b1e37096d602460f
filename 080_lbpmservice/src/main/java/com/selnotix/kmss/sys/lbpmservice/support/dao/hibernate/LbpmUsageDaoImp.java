/*
 * Saves usage records through the base DAO, filling in the creator from UserUtil.getUser() only
 * when absent and stamping the create time on each add.
 */
package com.selnotix.kmss.sys.lbpmservice.support.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.lbpmservice.support.dao.ILbpmUsageDao;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmUsage;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

public class LbpmUsageDaoImp extends BaseDaoImp implements ILbpmUsageDao {

	@Override
	public String add(IBaseModel modelObj) throws Exception {
		LbpmUsage lbpmUsage= (LbpmUsage) modelObj;
		if(lbpmUsage.getFdCreator() == null){
			lbpmUsage.setFdCreator(UserUtil.getUser());
		}
		// Unlike the creator, the create time is overwritten on every add, even when the caller
		// already set one.
		lbpmUsage.setFdCreateTime(new Date());
		return super.add(modelObj);
	}

}
