/*
 * A zone-aware Ribbon load balancer with one extra step to run after it is built: it gives the
 * server list the registered application name and then refreshes the servers. A server list that
 * needs the name returns no servers until it has one, so this call is what fills the balancer.
 */
package com.selnotix.kmss.third.mk.cloud.ribbon;

import com.selnotix.kmss.sys.restservice.client.ribbon.IAppNameSetter;
import com.selnotix.kmss.sys.restservice.client.ribbon.IEkpLoadbalancer;
import com.netflix.loadbalancer.Server;
import com.netflix.loadbalancer.ServerList;
import com.netflix.loadbalancer.ZoneAwareLoadBalancer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EurekaLoadBalancer<T extends Server> extends ZoneAwareLoadBalancer implements IEkpLoadbalancer{
     private static final Logger logger = LoggerFactory.getLogger(EurekaLoadBalancer.class);

    /**
     *after构建loadbalancer,update serverlist
     *
     * @param appName 注册服务的服务名
     */
    @Override
    public void updateListOfServersAfterCreate(String appName) {
        ServerList serverListImpl = getServerListImpl();
        // Server lists that do not accept an app name are still refreshed, just without one.
        if (serverListImpl != null && serverListImpl instanceof IAppNameSetter) {
        	//初始化设置appname
            ((IAppNameSetter) serverListImpl).setAppName(appName);
        }
        //更新serverList
        updateListOfServers();
        if (logger.isInfoEnabled()) {
            logger.info("end update serverList after create loadbalancer");
        }
    }
}
