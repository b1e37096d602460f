/*
 * Spring FactoryBean that builds one shared Netflix EurekaClient and returns that same instance on
 * every later getObject call. On first use it creates an instance config from properties under
 * configNamespace, sets its host name, and initialises the global DiscoveryManager with a Jersey1
 * filter built from defaultHeaders. It then attaches an event listener and marks the instance
 * STARTING. Later calls return the cached client, so the host name, namespace and listener setters
 * only affect the client if they run before the first getObject.
 */
package com.selnotix.kmss.sys.restservice.client.cloud.eureka;

import com.selnotix.kmss.third.mk.cloud.eureka.InstanceConfig;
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

public class EurekaClientFactory implements FactoryBean<EurekaClient> {
    /**
     * Holds the built client. It is null until the first getObject completes.
     */
    private EurekaClient singleton;

    public void setEventListener(EurekaEventListener eventListener) {
        this.eventListener = eventListener;
    }

    private EurekaEventListener eventListener;
    private String hostName = null;

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    /**
     * Filled by setDefaultHeader. A repeated header name overwrites the earlier value. The map is
     * handed to AppHeaderClientFilter when the client is built.
     */
    private Map<String, String> defaultHeaders = new HashMap<>();

    public void setDefaultHeader(String headerName,String value){
        defaultHeaders.put(headerName,value);
    }

    /**
     * 默认的配置字段前缀
     */
    private String configNamespace = EurekaConfigNames.DEFAULT_INSTANCE_CONFIG_NS;

    public void setConfigNamespace(String configNamespace) {
        this.configNamespace = configNamespace;
    }
    @Override
    public EurekaClient getObject() throws Exception {
        // Returning the cached client avoids running initComponent on the shared DiscoveryManager
        // a second time.
        if(singleton != null){
            return singleton;
        }
        DiscoveryManager discoveryManager = DiscoveryManager.getInstance();
        InstanceConfig eurekaInstanceConfig = new InstanceConfig(this.configNamespace);
        eurekaInstanceConfig.setHostName(this.hostName);
        EurekaClientConfig eurekaClientConfig = new DefaultEurekaClientConfig();

        //Top up the Jersey1 client with our filter
        Jersey1DiscoveryClientOptionalArgs args = new Jersey1DiscoveryClientOptionalArgs();
        List<ClientFilter> filters = new ArrayList<>();
        filters.add(new AppHeaderClientFilter(defaultHeaders));
        args.setAdditionalFilters(filters);

        //使用自定义的 默认请求头 注册
        discoveryManager.initComponent(
                eurekaInstanceConfig,
                eurekaClientConfig,
                args);

        EurekaClient eurekaClient = discoveryManager.getEurekaClient();
        // If no listener was injected, a LoggerEurekaEventListenerImpl is registered, so events
        // are still logged at info level.
        if(eventListener != null){
            eurekaClient.registerEventListener(eventListener);
        }else{
            eurekaClient.registerEventListener(new LoggerEurekaEventListenerImpl());
        }
        ApplicationInfoManager applicationInfoManager = eurekaClient.getApplicationInfoManager();
        // The instance is registered as STARTING. Nothing in this factory later moves it to UP.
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
        // Tells Spring to cache the bean. The singleton field gives the same result to code that
        // calls getObject directly.
        return true;
    }
}
