/*
 * Adds a ContextRefreshedEvent listener to the published-service service: on each refresh it walks
 * each CXF EndpointImpl bean of the refreshed context, derives a bean name from its address and
 * adds a row where findByServiceBean finds none. startService writes status "1" only when the
 * stored status differs.
 */
package com.selnotix.kmss.sys.webservice2.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.KmssRuntimeException;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.webservice2.model.SysWebserviceMain;
import com.selnotix.kmss.sys.webservice2.service.ISysWebserviceMainService;
import com.selnotix.kmss.sys.webservice2.util.SysWsUtil;

import org.apache.cxf.jaxws.EndpointImpl;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;

/**
 * The published web services through the base service. At start, each service published (an endpoint bean of
 * sysWebserviceEndpoint) that has no row gets one, with the model's default policies.
 */
public class SysWebserviceMainServiceImp extends BaseServiceImp implements ISysWebserviceMainService,
		ApplicationListener<ContextRefreshedEvent> {

	@Override
	public void onApplicationEvent(ContextRefreshedEvent event) {
		try {
			for (EndpointImpl endpoint : event.getApplicationContext().getBeansOfType(EndpointImpl.class).values()) {
				String serviceBean = SysWsUtil.getServiceBeanFromUrl(endpoint.getAddress());
				// This lookup keeps a repeated refresh from adding a second row for a service that
				// is already stored.
				if (findByServiceBean(serviceBean) == null) {
					SysWebserviceMain main = new SysWebserviceMain();
					main.setFdName(serviceBean);
					main.setFdServiceBean(serviceBean);
					add(main);
				}
			}
		} catch (Exception e) {
			// onApplicationEvent cannot declare checked exceptions, so any failure in the lookup
			// or in add leaves the listener wrapped in a KmssRuntimeException.
			throw new KmssRuntimeException(e);
		}
	}

	@Override
	public SysWebserviceMain findByServiceBean(String serviceBean) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("sysWebserviceMain.fdServiceBean = :serviceBean");
		hqlInfo.setParameter("serviceBean", serviceBean);
		return (SysWebserviceMain) findFirstOne(hqlInfo);
	}

	@Override
	public void startService(SysWebserviceMain sysWebserviceMain) throws Exception {
		// A service already at "1" causes no update; a null status is not "1", so it is set and
		// saved.
		if (!"1".equals(sysWebserviceMain.getFdServiceStatus())) {
			sysWebserviceMain.setFdServiceStatus("1");
			update(sysWebserviceMain);
		}
	}
}
