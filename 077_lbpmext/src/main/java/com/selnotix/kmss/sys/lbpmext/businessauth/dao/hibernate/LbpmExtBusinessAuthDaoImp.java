/*
 * Stores LbpmExtBusinessAuth records through BaseDaoImp after filling in audit fields. On add it
 * sets the creation time and creator, and on update the alteror and alter time, all from the
 * current user and clock.
 */
package com.selnotix.kmss.sys.lbpmext.businessauth.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.lbpmext.businessauth.dao.ILbpmExtBusinessAuthDao;
import com.selnotix.kmss.sys.lbpmext.businessauth.model.LbpmExtBusinessAuth;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

public class LbpmExtBusinessAuthDaoImp extends BaseDaoImp implements
		ILbpmExtBusinessAuthDao {
	/**
	 * The cast is unchecked, so any other model type throws ClassCastException before the base add
	 * runs.
	 */
	@Override
	public String add(IBaseModel modelObj) throws Exception {
		LbpmExtBusinessAuth auth = (LbpmExtBusinessAuth) modelObj;
		auth.setFdCreateTime(new Date());
		auth.setFdCreator(UserUtil.getUser());
		return super.add(modelObj);
	}

	@Override
	public void update(IBaseModel modelObj) throws Exception {
		LbpmExtBusinessAuth auth = (LbpmExtBusinessAuth) modelObj;
		auth.setFdAlteror(UserUtil.getUser());
		auth.setFdAlterTime(new Date());
		super.update(modelObj);
	}

}
