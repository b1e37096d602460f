/*
 * Backs the units attached to data centers: it builds new unit models with defaults and offers
 * three lookups. findAll and findByUnitCode see only units whose fdIsAvailable is true and return
 * null when nothing matches. queryByCenterId filters only by center and returns an empty list
 * instead of null.
 */
package com.selnotix.kmss.sys.unit.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;
import com.selnotix.kmss.sys.unit.model.SysUnitDataCenterUnit;
import com.selnotix.kmss.sys.unit.service.ISysUnitDataCenterUnitService;
import com.selnotix.kmss.sys.unit.util.SysUnitUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

public class SysUnitDataCenterUnitServiceImp extends ExtendDataServiceImp implements ISysUnitDataCenterUnitService {

	@Override
	public IExtendForm initFormSetting(IExtendForm form,
			RequestContext requestContext) throws Exception {
		// Adds nothing to the parent's form setup and simply delegates.
		return super.initFormSetting(form, requestContext);
	}

	@Override
	public IBaseModel initBizModelSetting(RequestContext requestContext)
			throws Exception {
		SysUnitDataCenterUnit sysUnitDataCenterUnit = new SysUnitDataCenterUnit();
		// New units get the creation time, the current user as creator and available=true before
		// SysUnitUtil.initModelFromRequest copies request values in.
		sysUnitDataCenterUnit.setDocCreateTime(new Date());
		sysUnitDataCenterUnit.setDocCreator(UserUtil.getUser());
		sysUnitDataCenterUnit.setFdIsAvailable(Boolean.valueOf("true"));
		SysUnitUtil.initModelFromRequest(sysUnitDataCenterUnit, requestContext);
		return sysUnitDataCenterUnit;
	}

	// 找到全部可用状态的数据中心单位
	@Override
	public List<SysUnitDataCenterUnit> findAll() throws Exception {
		HQLInfo hql = new HQLInfo();
		hql.setWhereBlock("sysUnitDataCenterUnit.fdIsAvailable=:fdIsAvailable");
		hql.setParameter("fdIsAvailable", Boolean.TRUE);
		List<SysUnitDataCenterUnit> list = this.findList(hql);
		// An empty result becomes null, so callers need a null check.
		if (!CollectionUtils.isEmpty(list)){
			return list;
		}
		return null;
	}

	@Override
	public SysUnitDataCenterUnit findByUnitCode(String fdUnitCode) throws Exception {
		HQLInfo hql = new HQLInfo();
		hql.setWhereBlock("sysUnitDataCenterUnit.fdIsAvailable=:fdIsAvailable and sysUnitDataCenterUnit.fdUnitCode=:fdUnitCode");
		hql.setParameter("fdIsAvailable", Boolean.TRUE);
		hql.setParameter("fdUnitCode", fdUnitCode);
		List<SysUnitDataCenterUnit> list = this.findList(hql);
		// Returns the first available unit with that code, or null when there is none.
		if (!CollectionUtils.isEmpty(list)){
			return list.get(0);
		}
		return null;
	}

	@Override
	public List<SysUnitDataCenterUnit> queryByCenterId(String fdCenterId) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		// Matches through the fdCenters association, so a unit linked to the given center is
		// returned whether or not it is available.
		hqlInfo.setWhereBlock("sysUnitDataCenterUnit.fdCenters.fdId = :fdCenterId");
		hqlInfo.setParameter("fdCenterId",fdCenterId);
		List<SysUnitDataCenterUnit> unitDataCenterUnitList = this.findList(hqlInfo);
		if(CollectionUtils.isNotEmpty(unitDataCenterUnitList)){
			return unitDataCenterUnitList;
		}
		// Never null; the data-center delete loops over this result without checking.
		return new ArrayList<>();
	}

}
