/*
 * Saves data-center records and fills in a creation time only when the caller left it null, so a
 * time set beforehand is kept.
 */
package com.selnotix.kmss.sys.unit.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.unit.dao.ISysUnitDataCenterDao;
import com.selnotix.kmss.sys.unit.model.SysUnitDataCenter;

import java.util.Date;

public class SysUnitDataCenterDaoImp extends BaseDaoImp implements
		ISysUnitDataCenterDao {

	@Override
	public String add(IBaseModel modelObj) throws Exception {
		SysUnitDataCenter sysUnitDataCenter = (SysUnitDataCenter) modelObj;
		// Unlike the unit DAOs, no creator is set here, and a non-null time is never touched.
		if(sysUnitDataCenter.getDocCreateTime() == null) {
			sysUnitDataCenter.setDocCreateTime(new Date());
		}
		return super.add(sysUnitDataCenter);
	}
}
