/*
 * Resolves REST API paths to service instances found through a Eureka client and issues calls
 * through the inherited RestClient machinery. doTransform reads the module from an
 * /api/{module}/{service}/... path, posts that module name to the discovery center (itself looked
 * up in Eureka) to learn which application serves it, and prefixes the path with the home page of
 * that application's first UP instance. Each transform therefore makes two Eureka lookups and one
 * HTTP request. The class also drives its own Eureka registration status, setting UP on context
 * refresh and DOWN before shutdown on destroy, and offers typed request helpers and API proxies.
 */
package com.selnotix.kmss.sys.restservice.client.cloud.eureka;

import com.selnotix.kmss.sys.restservice.client.RestClient;
import com.selnotix.kmss.sys.restservice.client.cloud.EkpCloudConstants;
import com.selnotix.kmss.sys.restservice.client.cloud.IEkpCloudClient;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.util.RequestUtils;
import com.netflix.appinfo.InstanceInfo;
import com.netflix.discovery.EurekaClient;
import com.netflix.discovery.shared.Application;
import com.netflix.discovery.shared.Applications;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.DisposableBean;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.util.Assert;
import org.springframework.util.CollectionUtils;
import org.springframework.web.client.RestOperations;

public class EkpCloudEurekaClient extends RestClient
        implements IEkpCloudClient, EkpCloudConstants, DisposableBean,
        ApplicationListener<ContextRefreshedEvent> {
    /**
     * Source of application and instance lookups and of this node's own registration status.
     */
    private final EurekaClient eurekaClient;
    /**
     * Builds the API proxies returned by getApiProxy, each given this client.
     */
    private final ApiProxyFactory proxyFactory;
    public static final String DISCOVER_CENTER_TRANSFORM_MODULE_TO_APPNAME_URL = "/api/framework-discovery/moduleMapping/get";

    EurekaClient getClient() {
        return eurekaClient;
    }

    /**
     * Key in the discovery center's mapping response that holds the application name.
     */
    private String appNameKey = "appName";
    private String moduleToAppNameUrl = DISCOVER_CENTER_TRANSFORM_MODULE_TO_APPNAME_URL;

    public void setAppNameKey(String appNameKey) {
        this.appNameKey = appNameKey;
    }

    /**
     * Empty or null values are ignored so the built-in mapping path stays in effect; the factory
     * passes the ekp.cloud.discovercenter.module2app.url setting straight through.
     */
    public void setModuleToAppNameUrl(String moduleToAppNameUrl) {
        if (StringUtil.isNotNull(moduleToAppNameUrl)) {
            this.moduleToAppNameUrl = moduleToAppNameUrl;
        }
    }

    /**
     * A null EurekaClient fails fast with IllegalArgumentException from Assert.isTrue.
     */
    public EkpCloudEurekaClient(RestOperations restOperations, String siteUri,
            EurekaClient eurekaClient) {
        super(restOperations, siteUri);
        Assert.isTrue(eurekaClient != null,
                "EurekaClient cannot be null");
        this.eurekaClient = eurekaClient;
        this.proxyFactory = new ApiProxyFactory();

    }

    /**
     * 功能说明： 重写doTransform方法，此处做统一跨模块转换
     * 
     * @see com.selnotix.kmss.sys.restservice.client.RestClient#doTransform(java.lang.String)
     */
    @Override
    protected String doTransform(String url) {
        String[] extractModuleAndServiceNameFromUri = RequestUtils
                .extractModuleAndServiceNameFromUri(url);
        // Element 0 of the RequestUtils result is taken as the module name; an empty one means the
        // path is not in the expected form.
        String moduleName = extractModuleAndServiceNameFromUri[0];
        if (StringUtil.isNull(moduleName)) {
            throw new IllegalStateException(
                    "Cannot extract modulename from given url: " + url + ","
                            + "url format should be /api/${modulename}/${servicename}/${subPath}");
        }
        //由服务中心查询模块对应的应用名称
        String appNameForModule = getMicroServiceAppName(moduleName);
        if (StringUtil.isNull(appNameForModule)) {
            throw new IllegalStateException(
                    "Cannot get micro service appName from given url: " + url);
        }
        // No instance id is given, so the first UP instance of the mapped application is used.
        String microServiceHomePageUrl = getMicroServiceHomePageUrl(
                appNameForModule,null);
        if (StringUtil.isNull(microServiceHomePageUrl)) {
            throw new IllegalStateException(
                    "Cannot get micro service home page url from given url: " + url);
        }
        url = microServiceHomePageUrl + url;
        if (logger.isDebugEnabled()) {
            logger.debug(
                    "Going to request api through url: " + url);
        }
        return url;
    }

    /**
     * Finds the discovery center's own home page through Eureka first; with no UP instance of it,
     * this fails with IllegalStateException before any request is sent.
     */
    private String getMicroServiceAppName(String moduleName) {
        String centerServiceHome = getMicroServiceHomePageUrl(
                getDiscoveryCenterAppName(),null);
        if (StringUtil.isNull(centerServiceHome)) {
            throw new IllegalStateException(
                    "Cannot get discovery center home page url");
        }
        // The module name is sent as the request body to the discovery center's mapping path with
        // a trailing "/". The value under appNameKey is stringified; a missing or null value gives null.
        String url = centerServiceHome
                + (moduleToAppNameUrl + "/");
        @SuppressWarnings("unchecked")
        Map<String, Object> appName = getRestOperations().postForObject(url,
                moduleName, Map.class);
        if (appName != null && appName.get(appNameKey) != null) {
            return String.valueOf(appName.get(appNameKey));
        }
        return null;
    }

    /** 服务中心应用名称 **/
    private String getDiscoveryCenterAppName() {
        String appName = ResourceUtil
                .getKmssConfigString("ekp.cloud.discovercenter.appname");
        // Falls back to "discovery-center" when ekp.cloud.discovercenter.appname is unset or
        // empty.
        if (StringUtil.isNotNull(appName)) {
            return appName;
        }
        return "discovery-center";
    }

    /**
     * 功能说明： 获取服务实例的homepage
     * 
     * @param appName
     * @param instanceid 实例id，当传该参数时，按照该实例id获取服务实例；否则按照appName查找第一个UP状态的服务实例
     * @return
     */
    private String getMicroServiceHomePageUrl(String appName,String instanceid) {
        // Returns null when Eureka has no such application or no matching UP instance; callers
        // decide whether that is an error.
        Application application = eurekaClient.getApplication(appName);
        if (application != null) {
            InstanceInfo info = null;
            // The do-while(false) runs exactly once and only lets break leave the block early.
            do{
                List<InstanceInfo> instances;
                // With an instance id, only that instance is considered and it must be UP; no
                // other instance is tried.
                if (StringUtil.isNotNull(instanceid)){
                    InstanceInfo ii = application.getByInstanceId(instanceid);
                    if(ii != null){
                        InstanceInfo.InstanceStatus status = ii.getStatus();
                        if(logger.isInfoEnabled())
                            logger.info("[AppName: " + appName + ", instanceid: "
                                    + instanceid + "]'s status is " + status.name());
                        if (status ==InstanceInfo.InstanceStatus.UP) {
                            info = ii;
                        }
                    }else{
                        if(logger.isWarnEnabled())
                            logger.warn("Cannot get [AppName: " + appName + ", instanceid: "
                                    + instanceid + "]");
                    }
                    break;
                }else {
                    //Selecting the first instance that is UP
                    instances = application.getInstances();
                    if (!CollectionUtils.isEmpty(instances)) {
                        for(InstanceInfo ii : instances){
                            InstanceInfo.InstanceStatus status = ii.getStatus();
                            if(logger.isInfoEnabled())
                                logger.info("[AppName: " + appName + ", instanceid: "
                                        + instanceid + "]'s status is " + status.name());
                            if (status ==
                                            InstanceInfo.InstanceStatus.UP) {
                                info = ii;
                                break;
                            }
                        }
                    }else{
                        if(logger.isWarnEnabled())
                            logger.warn("No instances be found for [AppName: " + appName + "]");
                    }
                }

            }while(false);

            if (info!=null) {
                return info.getHomePageUrl();
            }
        }
        return null;
    }

    /**
     * Sets this node's registered status to DOWN first, then shuts the Eureka client down.
     */
    public void destroy() throws Exception {
        //在销毁时，将Eureka的注册实例状态设置为DOWN
        if (eurekaClient != null) {
            eurekaClient.getApplicationInfoManager().setInstanceStatus(
                    InstanceInfo.InstanceStatus.DOWN);
            eurekaClient.shutdown();
        }
    }

    /**
     * Each refresh event sets the status to UP again, so repeated events just reapply it.
     */
    public void onApplicationEvent(ContextRefreshedEvent event) {
        // 设置为UP才行，否则无法注册
        if (eurekaClient != null) {
            eurekaClient.getApplicationInfoManager()
                    .setInstanceStatus(InstanceInfo.InstanceStatus.UP);
        }
    }

    // ///////////////////////////////////////API相关的功能/////////////////////////////////

    public <I> I getApiProxy(Class<I> clazz) {
        // Delegates to ApiProxyFactory, passing this client along with the interface.
        return proxyFactory.create(clazz, this);
    }

    /**
     * Posts requestObject to apiPath via the inherited postForObject and converts the response to
     * responseType; the string, list and map helpers below all route through here.
     */
    public <V> V requestVO(String apiPath, Object requestObject,
            Class<V> responseType) {
        return postForObject(apiPath, responseType, requestObject);
    }

    public String requestString(String apiPath, Object requestObject) {
        return requestVO(apiPath, requestObject, String.class);
    }

    /**
     * Raw List and Map response types carry no element types, so callers must check the elements
     * they read.
     */
    public List<?> requestList(String apiPath, Object requestObject) {
        return requestVO(apiPath, requestObject, List.class);
    }

    public Map<String, ?> requestMap(String apiPath, Object requestObject) {
        return requestVO(apiPath, requestObject, Map.class);
    }

    public List<String> getAppNames() {
        Applications applications = eurekaClient.getApplications();
        if (applications == null) {
            // The empty list is immutable, so callers must not add to it.
            return Collections.emptyList();
        } else {
            List<Application> registered = applications
                    .getRegisteredApplications();
            List<String> names = new ArrayList<String>();
            // Applications with no instances are skipped whatever the status of the rest; names
            // are lower-cased, so "DISCOVERY-CENTER" is listed as "discovery-center".
            for (Application app : registered) {
                // 判断是否存活实例
                if (app.getInstances().isEmpty()) {
                    continue;
                }
                names.add(app.getName().toLowerCase());
            }
            return names;
        }
    }

}
