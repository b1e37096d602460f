/*
 * Spring FactoryBean that creates the EurekaClient on the first getObject call and returns that
 * same client afterwards. The setters must be called before that first call, because later changes
 * are ignored once the client is cached. Creation initializes the DiscoveryManager singleton with
 * an instance config for the namespace, a default client config and a Jersey filter that adds the
 * default headers. It then registers an event listener and sets the instance status to STARTING.
 */
package com.selnotix.kmss.third.mk.cloud.eureka;

import com.netflix.appinfo.ApplicationInfoManager;
import com.netflix.appinfo.InstanceInfo;
import com.netflix.discovery.DefaultEurekaClientConfig;
import com.netflix.discovery.DiscoveryManager;
import com.netflix.discovery.EurekaClient;
import com.netflix.discovery.EurekaClientConfig;
import com.netflix.discovery.EurekaEventListener;
import com.netflix.discovery.shared.transport.jersey.Jersey1DiscoveryClientOptionalArgs;
import com.sun.jersey.api.client.filter.ClientFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.FactoryBean;

/**
 * 定义Netflix Eureka客户端对象工厂
 */

public class EurekaClientFactory
                                 implements FactoryBean<EurekaClient> {

    /**
     * Set on the first successful getObject and returned by every later call.
     */
    private EurekaClient singleton;

    /**
     * 事件监听器实现
     */
    private EurekaEventListener eventListener;

    /**
     * @param eventListener the eventListener to set
     */
    public void setEventListener(EurekaEventListener eventListener) {
        this.eventListener = eventListener;
    }

    /**
     * Null unless set, and passed to InstanceConfig as it is.
     */
    private String hostName = null;
    
    /**
     * 设置模块注册时使用的ipAddress
     * @param hostName
     */
    public void setHostName(String hostName){
        this.hostName = hostName;
    }
    
    private Map<String, String> defaultHeaders = new HashMap<String, String>();

    public void setDefaultHeader(String headerName, String value) {
        // Setting the same header name twice keeps only the last value.
        defaultHeaders.put(headerName, value);
    }

    /** Eureka实例配置命名空间 */
    private String configNamespace = EurekaConfigNames.DEFAULT_INSTANCE_CONFIG_NS;
    
    /**
     * 设置Eureka实例命名空间
     * @param configNamespace
     */
    public void setConfigNamespace(String configNamespace) {
        this.configNamespace = configNamespace;
    }

    @Override
    public EurekaClient getObject() throws Exception {
        if (singleton != null) {
            return singleton;
        }
       
        DiscoveryManager discoveryManager = DiscoveryManager.getInstance();
        InstanceConfig eurekaInstanceConfig = new InstanceConfig(configNamespace);
        eurekaInstanceConfig.setHostName(hostName);
        EurekaClientConfig eurekaClientConfig = new DefaultEurekaClientConfig();
        Jersey1DiscoveryClientOptionalArgs args = new Jersey1DiscoveryClientOptionalArgs();
        List<ClientFilter> filters = new ArrayList<ClientFilter>();
        // The filter copies the map when it is constructed, so headers added after this point
        // never reach requests.
        filters.add(new AppHeaderClientFilter(defaultHeaders));
        args.setAdditionalFilters(filters);
        
        // Initializes the process-wide DiscoveryManager, and the client is read from it
        // afterwards.
        discoveryManager.initComponent(eurekaInstanceConfig, eurekaClientConfig, args);
        EurekaClient eurekaClient = discoveryManager.getEurekaClient();
        // Without an injected listener, events are still logged by LoggerEurekaEventListenerImpl.
        if (eventListener != null) {
            eurekaClient.registerEventListener(eventListener);
        } else {
            eurekaClient.registerEventListener(new LoggerEurekaEventListenerImpl());
        }
        
        ApplicationInfoManager applicationInfoManager = eurekaClient.getApplicationInfoManager();
        // The status stays STARTING until EkpCloudEurekaClient receives the context refresh event
        // and sets it to UP.
        applicationInfoManager.setInstanceStatus(InstanceInfo.InstanceStatus.STARTING);
        singleton = eurekaClient;
        return singleton;
    }

    @Override
    public final Class<?> getObjectType() {
        return EurekaClient.class;
    }

    @Override
    public final boolean isSingleton() {
        return true;
    }

}
