/*
 * Service of the published REST services. On top of the base service, it finds a service by the
 * bean name the service exposes.
 */
package com.selnotix.kmss.sys.restservice.server.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.restservice.server.model.SysRestserviceServerMain;
import com.selnotix.kmss.sys.restservice.server.service.ISysRestserviceServerMainService;

import java.util.List;

/**
 * 对外开放的REST服务的服务实现。
 */
public class SysRestserviceServerMainServiceImp extends BaseServiceImp
		implements ISysRestserviceServerMainService {

	@Override
	public SysRestserviceServerMain findByServiceBean(String beanName) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		// The bean name is bound as a parameter rather than written into the HQL text.
		hqlInfo.setWhereBlock("sysRestserviceServerMain.fdServiceName = :beanName");
		hqlInfo.setParameter("beanName", beanName);
		List<?> list = findList(hqlInfo);
		// An empty result gives null. With several matches, only the first row findList returns is
		// used, in whatever order the query yields.
		return list.isEmpty() ? null : (SysRestserviceServerMain) list.get(0);
	}
}
