package com.selnotix.kmss.sys.unit.service.spring;

import com.selnotix.kmss.sys.unit.model.SysUnitDataCenter;
import com.selnotix.kmss.sys.unit.service.ISysUnitAuthService;
import com.selnotix.kmss.sys.unit.service.ISysUnitDataCenterService;
import com.selnotix.kmss.sys.unit.util.SysUnitUtil;

/**
 * A data center's call is allowed when its Basic header is the one of the account kept for that
 * center (the header this system sends it).
 */
public class SysUnitAuthServiceImp implements ISysUnitAuthService {

	private ISysUnitDataCenterService sysUnitDataCenterService;

	public void setSysUnitDataCenterService(ISysUnitDataCenterService sysUnitDataCenterService) {
		this.sysUnitDataCenterService = sysUnitDataCenterService;
	}

	@Override
	public boolean authCenterCode(String basic, String centerCode) throws Exception {
		SysUnitDataCenter center = sysUnitDataCenterService.findByCode(centerCode);
		return center != null && SysUnitUtil.getDecBase64(center).equals(basic);
	}
}
