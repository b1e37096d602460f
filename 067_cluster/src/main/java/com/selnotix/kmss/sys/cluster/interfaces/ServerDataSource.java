/*
 * Supplies form options for cluster servers by taking the map straight from
 * sysClusterServerService, with no default value.
 */
package com.selnotix.kmss.sys.cluster.interfaces;

import com.selnotix.kmss.sys.cluster.service.ISysClusterServerService;
import com.selnotix.kmss.sys.cluster.util.Logger;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.web.taglib.xform.ICustomizeDataSource;

import java.util.HashMap;
import java.util.Map;

public class ServerDataSource implements ICustomizeDataSource {
	
	/**
	 * The service is fetched from Spring when the data source is constructed.
	 */
	private ISysClusterServerService sysClusterServerService = (ISysClusterServerService) SpringBeanUtil
			.getBean("sysClusterServerService");

	@Override
	public String getDefaultValue() {
		return null;
	}

	@Override
	public Map<String, String> getOptions() {
		// Any error from the service is logged and an empty map is returned, so callers of
		// getOptions never see the exception.
		try {
			return sysClusterServerService.getServerOptions();
		} catch(Exception e) {
			Logger.get().error("获取服务器列表时发生错误", e);
		}
		return new HashMap<String, String>();
	}

}
