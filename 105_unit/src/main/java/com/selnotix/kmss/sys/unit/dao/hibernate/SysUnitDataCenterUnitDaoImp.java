/*
 * Saves data-center unit records and fills the creator and the creation time only where each is
 * still null, so values set by the caller survive.
 */
package com.selnotix.kmss.sys.unit.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.unit.dao.ISysUnitDataCenterUnitDao;
import com.selnotix.kmss.sys.unit.model.SysUnitDataCenterUnit;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

public class SysUnitDataCenterUnitDaoImp extends BaseDaoImp implements
		ISysUnitDataCenterUnitDao {

	@Override
	public String add(IBaseModel modelObj) throws Exception {
		SysUnitDataCenterUnit sysUnitDataCenterUnit = (SysUnitDataCenterUnit) modelObj;
		// The two checks are independent. A record that has a creator but no time gets only the
		// time.
		if(sysUnitDataCenterUnit.getDocCreator() == null) {
			sysUnitDataCenterUnit.setDocCreator(UserUtil.getUser());
		}
		if(sysUnitDataCenterUnit.getDocCreateTime() == null) {
			sysUnitDataCenterUnit.setDocCreateTime(new Date());
		}
		return super.add(sysUnitDataCenterUnit);
	}
}
