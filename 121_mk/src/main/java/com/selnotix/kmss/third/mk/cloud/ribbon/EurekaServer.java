package com.selnotix.kmss.third.mk.cloud.ribbon;

import com.netflix.appinfo.InstanceInfo;
import com.netflix.loadbalancer.Server;

/**
 * A load balancer server for a Eureka instance: its IP address or host name, with its secure or
 * plain port.
 */
public class EurekaServer extends Server {

	private final InstanceInfo instanceInfo;

	public EurekaServer(InstanceInfo instanceInfo, boolean useSecurePort, boolean useIpAddr) {
		super(useIpAddr ? instanceInfo.getIPAddr() : instanceInfo.getHostName(),
				useSecurePort ? instanceInfo.getSecurePort() : instanceInfo.getPort());
		this.instanceInfo = instanceInfo;
	}

	public InstanceInfo getInstanceInfo() {
		return instanceInfo;
	}
}
