/*
 * Builds the Eureka-backed cloud client in a fixed order. First it syncs the client configuration
 * from the kmss settings and loads the eureka-client configuration into Archaius. Then it creates
 * the EurekaClient through EurekaClientFactory. Last, it wraps that client in EkpCloudEurekaClient
 * and attaches a load balancer when enabled. The overridden kmssConfig2ClientConfig supplies the
 * mapping: context-relative home, status and health-check paths, app name, port, and Eureka
 * service URLs. Under BASIC auth, credentials are embedded in those URLs.
 */
package com.selnotix.kmss.third.mk.cloud.eureka;

import com.selnotix.kmss.sys.config.action.SysConfigAdminUtil;
import com.selnotix.kmss.sys.restservice.client.cloud.IEkpCloudClient;
import com.selnotix.kmss.sys.restservice.client.ribbon.IEkpLoadBalancerContext;
import com.selnotix.kmss.sys.restservice.client.ribbon.loadbalancer.DefaultClientLoadBalancer;
import com.selnotix.kmss.sys.restservice.client.ribbon.loadbalancer.IClientLoadBalancer;
import com.selnotix.kmss.sys.restservice.client.util.ConfigUtil;
import com.selnotix.kmss.sys.restservice.client.util.NetUtil;
import com.selnotix.kmss.third.mk.cloud.AbstractCloudClient;
import com.selnotix.kmss.third.mk.cloud.AbstractCloudClientBuilder;
import com.selnotix.kmss.third.mk.cloud.ribbon.EurekaEkpLoadBalanceConfig;
import com.selnotix.kmss.third.mk.util.HeaderAuthUtil;
import com.selnotix.kmss.third.mk.util.MapUtil;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.netflix.client.config.IClientConfig;
import com.netflix.config.ConfigurationManager;
import com.netflix.discovery.EurekaClient;
import com.netflix.discovery.EurekaEventListener;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.client.RestOperations;
import org.springframework.web.context.WebApplicationContext;

public class EkpCloudEurekaClientBuilder extends AbstractCloudClientBuilder {

    private static final Logger logger = LoggerFactory
        .getLogger(EkpCloudEurekaClientBuilder.class);
    
    /**
     * Optional; passed on to the factory, which uses a logging listener instead when this is null.
     */
    private EurekaEventListener eventListener;

    /**
     * @param eventListener the eventListener to set
     */
    public void setEventListener(EurekaEventListener eventListener) {
        this.eventListener = eventListener;
    }

    /**
     * 构造方法
     */
    public EkpCloudEurekaClientBuilder(){
        
    }
    /**
     * 构造方法
     * @param restOperations
     * @param siteUri
     */
    public EkpCloudEurekaClientBuilder(RestOperations restOperations,
            String siteUri){
        // The no-argument constructor leaves these two inherited fields as they are.
        this.restOperations = restOperations;
        this.siteUri = siteUri;
    }

    @Override
    public IEkpCloudClient buildClient() throws Exception{
        // Order matters here: the factory creates a DefaultEurekaClientConfig, which reads the
        // Archaius properties, so they must be loaded before the client is built.
        buildEurekaConfig();
        
        EurekaClient eurekaClient = buildEurekaClient();
        
        return getCloudClient(eurekaClient);
    }

    @Override
    protected String getPropertiesPath() {
        return SysConfigAdminUtil.EUREKA_CLIENT_PROPERTIES_PATH;
    }

    @Override
    protected String getDefaultPropertiesPath(){
        return  SysConfigAdminUtil.DEFAULT_EUREKA_CLIENT_PROPERTIES_PATH;
    }

    protected void buildEurekaConfig(){
        syncClientConfigFromKmssConfig();
        loadEurekaConfig();
    }

    /**
     * 载入eureka-client.properties文件(Eureka Configuration Manager)
     */
    protected void loadEurekaConfig(){
        // The deployment environment is set before loading; a load failure is only logged, so
        // building continues with whatever configuration is already present.
        ConfigurationManager.getConfigInstance().setProperty("archaius.deployment.environment", "product");
        try{
            ConfigurationManager.loadPropertiesFromConfiguration(ConfigUtil.getConfig("eureka-client"));
        }catch(Exception e){
            logger.warn(e.getMessage(), e);
        }
    }

    /**
     * 获取自动计算的配置项
     */
    @Override
    protected Map<String, String> getAutoConfig() {
        // Requires the Spring context to be a WebApplicationContext. A context path of "" becomes
        // "/" for the home page and "" for the other two paths, giving
        // "/api/sys-restservice/eurekacloud/status". A context path of "/ekp" gives home "/ekp"
        // and status "/ekp/api/sys-restservice/eurekacloud/status". These paths are served by
        // EurekaApiAdaptorService.
        Map<String, String> conf = new HashMap<String, String>();

        WebApplicationContext wc = (WebApplicationContext) SpringBeanUtil.getApplicationContext();
        String contextPath = wc.getServletContext().getContextPath();
        contextPath = StringUtil.isNull(contextPath)?"/":contextPath;

        conf.put(EurekaConfigNames.INSTANCE_HOME_PAGE_URL_PATH, contextPath);
        // The home page path keeps its trailing slash, while the slash is removed before appending
        // so the other paths get no double slash.
        if (contextPath.endsWith("/")) {
            contextPath = contextPath.substring(0, contextPath.length() - 1);
        }

        StringBuilder sb = new StringBuilder(contextPath);
        sb.append("/api/sys-restservice/").append("eurekacloud/status");
        conf.put(EurekaConfigNames.INSTANCE_STATUS_PATH, sb.toString());

        sb = new StringBuilder(contextPath);
        sb.append("/api/sys-restservice/").append("eurekacloud/healthCheck");
        conf.put(EurekaConfigNames.INSTANCE_HEALTH_CHECK_PATH, sb.toString());

        return conf;
    }

    /**
     * 创建EurekaClient实例
     * @return
     * @throws Exception 
     */
    protected EurekaClient buildEurekaClient() throws Exception{
        EurekaClientFactory factory = new EurekaClientFactory();        
        factory.setEventListener(eventListener);
        // Registers under the configured host name, or under the address NetUtil computes when
        // none is set.
        factory.setHostName(ConfigUtil.getKmssConfigString("ekp.cloud.expose.hostname", NetUtil.getCloundAccessableIp()));

        //添加自定义Header
        String authType = ConfigUtil.getKmssConfigString("ekp.cloud.auth.type", "header");
        // Only header auth adds a default request header, taking the header name from index 0 and
        // the value from index 1. BASIC auth is carried in the service URLs instead.
        if("header".equalsIgnoreCase(authType)){
            String [] headerAuthInfo = HeaderAuthUtil.getHeaderAuthInfo();
            factory.setDefaultHeader(headerAuthInfo[0], headerAuthInfo[1]);
        }

        EurekaClient eurekaClient =factory.getObject();
        return eurekaClient;
    }
    /**
     * Kmss配置到Client Cloud可用的配置
     * @param newConfig
     * @param preConfig
     */
    @Override
    protected void kmssConfig2ClientConfig(Map<String,String> newConfig,
            Properties preConfig){
        //预先配置若干默认配置
        preConfig.putAll(getAutoConfig());
        // The auto-computed paths are placed into preConfig first. The app name defaults to
        // origin-ekp and the port to 80, but the discovery center host has no default and must be
        // configured.
        String appName = MapUtil.getValueFromMap(newConfig, "ekp.cloud.expose.appname", "origin-ekp");
        String port = MapUtil.getValueFromMap(newConfig, "ekp.cloud.expose.port", "80");
        String centerHosts = MapUtil.getValueFromMap(newConfig, "ekp.cloud.discovercenter.http.host");
        logger.info("注册到eureka中心应用服务名为:{}", appName);
        String [] splitHosts = centerHosts.split("\\s*[,;]\\s*");

        //获取鉴权类型
        String authType = MapUtil.getValueFromMap(newConfig, "ekp.cloud.auth.type", "header");
        //定制eureka-server地址
        if("BASIC".equalsIgnoreCase(authType)){
            String user = MapUtil.getValueFromMap(newConfig, "ekp.cloud.auth.user");
            String pw = MapUtil.getValueFromMap(newConfig, "ekp.cloud.auth.password");
            for(int i = 0; i < splitHosts.length; i++){
                String host = splitHosts[i];
                boolean endsWithSlash = host.endsWith("/");
                StringBuilder sb = new StringBuilder();
                int p1 = host.indexOf("://")+3;
                sb.append(host.substring(0, p1)).append(user).append(':').append(pw).append('@');
                // Checking for a trailing slash avoids a double slash before "eureka/".
                if(endsWithSlash){
                    sb.append(host.substring(p1)).append("eureka/");
                }else{
                    sb.append(host.substring(p1)).append('/').append("eureka/");
                }
                splitHosts[i] = sb.toString();
            }
        }else{
            for(int i = 0; i < splitHosts.length; i++){
                String host = splitHosts[i];
                boolean endsWithSlash = host.endsWith("/");
                StringBuilder sb = new StringBuilder(host);
                if(endsWithSlash){
                    sb.append("eureka/");
                }else{
                    sb.append('/').append("eureka/");
                }
                splitHosts[i] = sb.toString();
                logger.info("eureka注册中心路径:{}", splitHosts[i]);
            }
        }
        // The rewritten hosts are joined with commas into the single default service URL property.
        String concat = ArrayUtil.concat(splitHosts, ',');
        // The app name serves as both the instance name and the VIP address.
        preConfig.put(EurekaConfigNames.INSTANCE_NAME, appName);
        preConfig.put(EurekaConfigNames.EUREKA_SERVICEURL_DEFALUT, concat);

        preConfig.put(EurekaConfigNames.INSTANCE_VIP, appName);
        preConfig.put(EurekaConfigNames.INSTANCE_PORT, port);
    }

    /**
     * 创建Eureka Cloud客户端
     * @param eurekaClient
     * @return
     */
    protected IEkpCloudClient getCloudClient(EurekaClient eurekaClient){
        // Uses the module-to-app URL from the kmss config, then attaches the load balancer before
        // the client is returned.
        EkpCloudEurekaClient ekpCloudEurekaClient = new EkpCloudEurekaClient(restOperations, siteUri, eurekaClient);
        ekpCloudEurekaClient.setModuleToAppNameUrl(ConfigUtil.getKmssConfigString("ekp.cloud.discovercenter.module2app.url"));
        loadLoadBalancer(ekpCloudEurekaClient);
        return ekpCloudEurekaClient;
    }

    /**
     * 初始化负载均衡器
     */
    @Override
    protected IClientLoadBalancer loadLoadBalancer(AbstractCloudClient ekpCloudClient){
        IClientLoadBalancer clientLoadBalancer = null;

        // Load balancing is on unless the Archaius property disables it, which is one reason the
        // configuration must be loaded before this runs.
        boolean enable = ConfigurationManager.getConfigInstance().getBoolean(EurekaConstants.ENABLE_CLIENT_LOADBALANCER, Boolean.TRUE);
        if(enable){
            // The returned config is cast to IEkpLoadBalancerContext so that the balancer
            // configuration carries this EurekaClient.
            IClientConfig loadBalancerConfig = EurekaEkpLoadBalanceConfig.getClientConfigWithDefaultValues(EurekaConstants.CLIENT_KEY);
            ((IEkpLoadBalancerContext) loadBalancerConfig).setClient(ekpCloudClient.getClient());
            clientLoadBalancer = new DefaultClientLoadBalancer(loadBalancerConfig);
            // When disabled, nothing is set and this method returns null, so EkpCloudEurekaClient
            // falls back to the first UP instance.
            ekpCloudClient.setClientLoadBalancer(clientLoadBalancer);
        }
        return clientLoadBalancer;
    }
}
