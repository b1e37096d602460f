/*
 * Supplies Ribbon with servers taken from a Eureka registry for one application name.
 * initWithNiwsConfig must run first, because it pulls the Eureka client out of the config and
 * fixes the secure, IP-address and port-override options. The app name is set separately through
 * setAppName, and until then both the initial and the updated lists come back empty. Each fetch
 * keeps only UP instances, may rewrite their port, and tags each server with its zone.
 */
package com.selnotix.kmss.third.mk.cloud.ribbon;

import com.selnotix.kmss.sys.restservice.client.ribbon.IAppNameSetter;
import com.selnotix.kmss.sys.restservice.client.ribbon.IEkpLoadBalancerContext;
import com.selnotix.kmss.util.StringUtil;
import com.netflix.appinfo.InstanceInfo;
import com.netflix.client.config.CommonClientConfigKey;
import com.netflix.client.config.IClientConfig;
import com.netflix.discovery.EurekaClient;
import com.netflix.discovery.EurekaClientConfig;
import com.netflix.discovery.shared.Application;
import com.netflix.loadbalancer.AbstractServerList;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EurekaServerList extends AbstractServerList implements IAppNameSetter{

    private static final Logger logger = LoggerFactory
            .getLogger(EurekaServerList.class);

    private EurekaClient client;
    private IClientConfig loadBalancerConfig;

    /**
     * These are set in initWithNiwsConfig, and overridePort is applied only when
     * shouldUseOverridePort was turned on there.
     */
    private boolean isSecure = false;
	private int overridePort = CommonClientConfigKey.Port
			.defaultValue();
	private boolean shouldUseOverridePort = false;
	private boolean shouldUseIpAddr = false;
	
	private String appName;

	@Override
	public void setAppName(String appName) {
		this.appName = appName;
	}
	
	public String getAppName() {
		return appName;
	}
	
	/** (non-Javadoc)
	 * @see com.netflix.loadbalancer.ServerList#getInitialListOfServers()
	 */
	@Override
	public List getInitialListOfServers() {
		return getListOfServers();
	}
	
	/** (non-Javadoc)
	 * @see com.netflix.loadbalancer.ServerList#getUpdatedListOfServers()
	 */
	@Override
	public List getUpdatedListOfServers() {
		return getListOfServers();
	}

	/**
	 * Both the initial and the updated fetch use this method, so each returns the registry
	 * contents at the time of the call.
	 */
	private List getListOfServers() {
		List<EurekaServer> serverList = new ArrayList();
		// Without an app name there is nothing to look up, so an empty list is returned instead of
		// querying the client.
		if(StringUtil.isNull(this.appName)){
			if (logger.isWarnEnabled()) {
	            logger.warn("appName is empty [clientName:ekp-eureka-client]");
	        }
			return serverList;
		}
		Application application = this.client.getApplication(this.appName);
        if (application != null) {
            List<InstanceInfo> instances = application.getInstancesAsIsFromEureka();
			for (InstanceInfo instanceInfo : instances) {
				// Instances in any status other than UP are left out of the list.
				if (!InstanceInfo.InstanceStatus.UP.equals(instanceInfo.getStatus())) {
					continue;
	            }
				if(this.shouldUseOverridePort){
                    // The port is changed on a newly built copy, so the InstanceInfo returned by
                    // the Eureka client is left as it was; for example, with IsSecure false and
                    // Port 8080, each UP instance is listed on port 8080.
                    InstanceInfo copy = new InstanceInfo(instanceInfo);
    				if (this.isSecure) {
    	                instanceInfo = new InstanceInfo.Builder(copy).setSecurePort(this.overridePort).build();
    	            } else {
    	                instanceInfo = new InstanceInfo.Builder(copy).setPort(this.overridePort).build();
    	            }
				}
				
				EurekaServer eurekaServer = createServer(instanceInfo, this.isSecure, this.shouldUseIpAddr);
				serverList.add(eurekaServer);
			}
        }

		if (serverList.isEmpty()) {
			if (logger.isInfoEnabled()) {
				logger.info("serverList is empty [clientName:ekp-eureka-client][AppName:"+this.appName+"]");
			}
		}
		return serverList;
	}
	
	public void initWithNiwsConfig(IClientConfig clientConfig) {
		this.loadBalancerConfig = clientConfig;
		// The config must implement IEkpLoadBalancerContext, as EurekaEkpLoadBalanceConfig does,
		// and already hold its Eureka client; otherwise this cast fails.
		this.client = ((IEkpLoadBalancerContext<EurekaClient>) clientConfig).getClient();
		this.isSecure = clientConfig.get(
				CommonClientConfigKey.IsSecure, false);
		Boolean primaryInterfaceNameAsHostName = clientConfig.getOrDefault(
				CommonClientConfigKey.UseIPAddrForServer);
		this.shouldUseIpAddr = primaryInterfaceNameAsHostName;
		
	    boolean shouldUseOverridePort = clientConfig.get(
	        CommonClientConfigKey.ForceClientPortConfiguration, false);
	    // The override is enabled only when the port that matches IsSecure (SecurePort or Port) is
	    // configured; otherwise a warning is logged and instances keep their registered ports.
	    if ((shouldUseOverridePort))
	        if (this.isSecure) {
	          Integer port = this.loadBalancerConfig
	              .get(CommonClientConfigKey.SecurePort);
	          if (port != null) {
	            this.overridePort = port.intValue();
	            this.shouldUseOverridePort = true;
	          } else {
	            if (logger.isWarnEnabled()) {
	              logger.warn("set to force client port but no secure port is set, so ignoring [clientName:ekp-eureka-client][AppName:" + this.appName + "]");
	            }
	          } 
	        } else {
	          Integer port = this.loadBalancerConfig
	              .get(CommonClientConfigKey.Port);
	          if (port != null) {
	            this.overridePort = port.intValue();
	            this.shouldUseOverridePort = true;
	          } else {
	            logger.warn("ekp-eureka-client set to force client port but no port is set, so ignoring [clientName:ekp-eureka-client][AppName:" + this.appName + "]");
	          } 
	        } 
	  }
	
	protected EurekaServer createServer(final InstanceInfo instanceInfo,
	    boolean useSecurePort, boolean useIpAddr) {
		  EurekaServer server = new EurekaServer(instanceInfo, useSecurePort, useIpAddr);
		  
		  EurekaClientConfig clientConfig = client.getEurekaClientConfig();
		  // The zone is resolved from the availability zones of the client's region, which lets
		  // the zone-aware balancer group servers by zone.
		  String[] availZones = clientConfig.getAvailabilityZones(clientConfig.getRegion());
		  String instanceZone = InstanceInfo.getZone(availZones, instanceInfo);
		  server.setZone(instanceZone);
		  
	    return server;
	  }

}
