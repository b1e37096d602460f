/*
 * Fills in a missing creator and creation time on an authentication entity, then hands persistence
 * to the base DAO's add and returns its result.
 */
package com.selnotix.kmss.sys.authentication.identity.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.authentication.identity.dao.ISysAuthenEntityDao;
import com.selnotix.kmss.sys.authentication.identity.model.SysAuthenEntity;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

public class SysAuthenEntityDaoImp extends BaseDaoImp
		implements ISysAuthenEntityDao {

	@Override
	public String add(IBaseModel modelObj) throws Exception {
		SysAuthenEntity sysAuthenEntity = (SysAuthenEntity) modelObj;
		// Only null values are filled, so a creator the caller already set is kept; otherwise the
		// current user from UserUtil is stored.
		if (sysAuthenEntity.getDocCreator() == null) {
			sysAuthenEntity.setDocCreator(UserUtil.getUser());
		}
		// The timestamp is the moment of the add call unless the caller supplied one.
		if (sysAuthenEntity.getDocCreateTime() == null) {
			sysAuthenEntity.setDocCreateTime(new Date());
		}
		return super.add(sysAuthenEntity);
	}
}
