/*
 * Persists SysSmsSortofpeople records through BaseDaoImp, overriding add to stamp the creator and
 * creation time on each new record before the inherited add runs.
 */
package com.selnotix.kmss.sys.sms.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.sms.dao.ISysSmsSortofpeopleDao;
import com.selnotix.kmss.sys.sms.model.SysSmsSortofpeople;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

public class SysSmsSortofpeopleDaoImp extends BaseDaoImp implements
		ISysSmsSortofpeopleDao {
	@Override
	public String add(IBaseModel modelObj) throws Exception {
		SysSmsSortofpeople sysSmsSortofpeople = (SysSmsSortofpeople) modelObj;
		// The creator is whatever UserUtil.getUser() returns at call time, and the time is the
		// current clock, overwriting any values the caller set.
		sysSmsSortofpeople.setFdCreator(UserUtil.getUser());
		sysSmsSortofpeople.setDocCreateTime(new Date());
		return super.add(sysSmsSortofpeople);
	}

}
