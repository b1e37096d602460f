package com.selnotix.kmss.sys.webservice2.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.webservice2.model.SysWebserviceMain;
import com.selnotix.kmss.sys.webservice2.service.ISysWebserviceMainService;

/**
 * The published web services through the base service.
 */
public class SysWebserviceMainServiceImp extends BaseServiceImp implements ISysWebserviceMainService {

	@Override
	public SysWebserviceMain findByServiceBean(String serviceBean) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("sysWebserviceMain.fdServiceBean = :serviceBean");
		hqlInfo.setParameter("serviceBean", serviceBean);
		return (SysWebserviceMain) findFirstOne(hqlInfo);
	}

	@Override
	public void startService(SysWebserviceMain sysWebserviceMain) throws Exception {
		if (!"1".equals(sysWebserviceMain.getFdServiceStatus())) {
			sysWebserviceMain.setFdServiceStatus("1");
			update(sysWebserviceMain);
		}
	}
}
