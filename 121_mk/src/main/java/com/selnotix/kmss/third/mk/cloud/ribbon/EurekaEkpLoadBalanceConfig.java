/*
 * Holds Ribbon client settings under the "ribbon" namespace together with a Eureka client, so that
 * code given only this config, such as a server list being initialised, can reach that client
 * through getClient.
 */
package com.selnotix.kmss.third.mk.cloud.ribbon;

import com.selnotix.kmss.sys.restservice.client.ribbon.IEkpLoadBalancerContext;
import com.netflix.client.config.DefaultClientConfigImpl;
import com.netflix.discovery.EurekaClient;

public class EurekaEkpLoadBalanceConfig extends DefaultClientConfigImpl implements IEkpLoadBalancerContext<EurekaClient> {
	
    private EurekaClient eurekaClient;

	@Override
	public EurekaClient getClient() {
		return eurekaClient;
	}

	@Override
	public void setClient(EurekaClient client) {
		this.eurekaClient = client;
	}
	
	EurekaEkpLoadBalanceConfig(String nameSpace) {
        super(nameSpace);
    }
	
	/**
	 * The returned config has its properties loaded for clientName but no Eureka client yet; call
	 * setClient before a server list reads it.
	 */
	public static EurekaEkpLoadBalanceConfig getClientConfigWithDefaultValues(String clientName) {
        //为创建的客户端配置分配默认值
		EurekaEkpLoadBalanceConfig config = new EurekaEkpLoadBalanceConfig("ribbon");
        config.loadProperties(clientName);
        return config;
    }

	
	
}
