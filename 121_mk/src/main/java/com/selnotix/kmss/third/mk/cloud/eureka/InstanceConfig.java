package com.selnotix.kmss.third.mk.cloud.eureka;

import com.selnotix.kmss.util.StringUtil;
import com.netflix.appinfo.MyDataCenterInstanceConfig;

/**
 * The Eureka instance settings read under a namespace (e.g. "ekp.eureka.port"); a host name set
 * here is the address the instance registers with, else the one Eureka finds itself.
 */
public class InstanceConfig extends MyDataCenterInstanceConfig {

	private String hostName;

	public InstanceConfig(String namespace) {
		super(namespace);
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	@Override
	public String getHostName(boolean refresh) {
		return StringUtil.isNotNull(hostName) ? hostName : super.getHostName(refresh);
	}

	@Override
	public String getIpAddress() {
		return StringUtil.isNotNull(hostName) ? hostName : super.getIpAddress();
	}
}
