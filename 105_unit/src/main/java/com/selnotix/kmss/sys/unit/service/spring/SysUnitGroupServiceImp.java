/*
 * Saves unit groups with their creation defaults filled in, and marks groups unavailable in bulk,
 * in both cases through the inherited base service and its DAO.
 */
package com.selnotix.kmss.sys.unit.service.spring;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.unit.model.SysUnitGroup;
import com.selnotix.kmss.sys.unit.service.ISysUnitGroupService;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

public class SysUnitGroupServiceImp extends BaseServiceImp implements ISysUnitGroupService {

    @Override
	public String add(IBaseModel modelObj) throws Exception {
		SysUnitGroup sysUnitGroup = (SysUnitGroup) modelObj;
		// Values the caller has already set are kept; only a missing creation time or creator is
		// filled in before the inherited add persists the record.
		if (sysUnitGroup.getDocCreateTime() == null) {
			sysUnitGroup.setDocCreateTime(new Date());
		}
		if (sysUnitGroup.getDocCreator() == null) {
			sysUnitGroup.setDocCreator(UserUtil.getUser());
		}
		return super.add(modelObj);
	}

	@Override
	public void updateDisableGroupBitch(String[] ids) throws Exception {
		// Each id is loaded through the base DAO, flagged unavailable and updated in turn, and an
		// empty array changes nothing.
		for (int i = 0; i < ids.length; i++) {
			SysUnitGroup sysUnitGroup = (SysUnitGroup) this.getBaseDao()
					.findByPrimaryKey(ids[i]);
			sysUnitGroup.setFdIsAvailable(new Boolean(false));
			this.getBaseDao().update(sysUnitGroup);
		}
	}
}
