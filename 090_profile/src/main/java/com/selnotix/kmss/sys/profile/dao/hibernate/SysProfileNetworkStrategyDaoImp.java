/*
 * Stamps each network strategy record with the current time and the current user, then hands it to
 * the inherited BaseDaoImp add, whose result is returned.
 */
package com.selnotix.kmss.sys.profile.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.profile.dao.ISysProfileNetworkStrategyDao;
import com.selnotix.kmss.sys.profile.model.SysProfileNetworkStrategy;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

public class SysProfileNetworkStrategyDaoImp extends BaseDaoImp implements ISysProfileNetworkStrategyDao {
	public String add(IBaseModel modelObj) throws Exception {
		// Any model that is not a SysProfileNetworkStrategy fails this cast before anything is
		// saved.
		SysProfileNetworkStrategy model = (SysProfileNetworkStrategy) modelObj;
		model.setDocCreateTime(new Date());
		model.setDocCreator(UserUtil.getUser());
		return super.add(model);
	}
}
