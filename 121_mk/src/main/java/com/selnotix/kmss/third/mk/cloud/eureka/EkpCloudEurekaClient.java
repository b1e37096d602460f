/*
 * Wraps a Netflix EurekaClient as the base class's cloud client. It resolves a registered
 * service's home page URL either for one named instance or across instances, through the base's
 * load balancer when one is set. It also lists registered app names. The instance's own registry
 * status becomes UP when the Spring context is refreshed, and DOWN just before the Eureka client
 * is shut down in destroy. Every method works on the single client passed to the constructor.
 */
package com.selnotix.kmss.third.mk.cloud.eureka;

import com.selnotix.kmss.sys.restservice.client.ribbon.IAction;
import com.selnotix.kmss.third.mk.cloud.AbstractCloudClient;
import com.selnotix.kmss.third.mk.cloud.ribbon.EurekaServer;
import com.selnotix.kmss.util.StringUtil;
import com.netflix.appinfo.InstanceInfo;
import com.netflix.appinfo.InstanceInfo.InstanceStatus;
import com.netflix.discovery.EurekaClient;
import com.netflix.discovery.shared.Application;
import com.netflix.discovery.shared.Applications;
import com.netflix.loadbalancer.Server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.util.Assert;
import org.springframework.util.CollectionUtils;
import org.springframework.web.client.RestOperations;

public class EkpCloudEurekaClient extends AbstractCloudClient<EurekaClient>
                                  implements
                                  ApplicationListener<ContextRefreshedEvent> {

    /**
     * Assigned once in the constructor and never null afterwards, because the constructor asserts
     * it.
     */
    private final EurekaClient eurekaClient;

    @Override
    public EurekaClient getClient() {
        return eurekaClient;
    }

    public EkpCloudEurekaClient(RestOperations restOperations,
                                String siteUri,
                                EurekaClient eurekaClient) {
        super(restOperations, siteUri);
        Assert.isTrue(eurekaClient != null, "EurekaClient cannot be null");
        this.eurekaClient = eurekaClient;
    }

    /**
     * Returns null when the local registry does not know appName. With an instance id, only that
     * instance counts and only if it is UP. For example, id "a" with status STARTING gives null,
     * with no fallback to other instances. Without an id, the load balancer picks a server, or the
     * first UP instance is used when there is no balancer.
     */
    @Override
    protected String getMicroServiceHomePageUrl(String appName,
                                                String instanceid) {
        Application application = eurekaClient.getApplication(appName);
        String home = null;
        if (application != null) {
            InstanceInfo info = null;
            if (StringUtil.isNotNull(instanceid)) {
                InstanceInfo ii = application.getByInstanceId(instanceid);
                if (ii != null) {
                    InstanceStatus status = ii.getStatus();
                    if (logger.isInfoEnabled()) {
                        logger.info(
                                new StringBuilder("[AppName: ").append(appName)
                                        .append(", instanceid: ")
                                        .append(instanceid)
                                        .append("]'s status is ")
                                        .append(status.name()).toString());
                    }
                    // An instance that exists but is not UP is only logged, so the result stays
                    // null.
                    if (status == InstanceStatus.UP) {
                        info = ii;
                    }
                } else {
                    if (logger.isWarnEnabled()) {
                        logger.warn(new StringBuilder("Cannot get [AppName: ")
                                .append(appName).append(", instanceid: ")
                                .append(instanceid).append("]").toString());
                    }
                }
                if (info != null) {
                    home = info.getHomePageUrl();
                }
            } else {
                // The builder attaches a balancer only when load balancing is enabled; otherwise
                // the first UP instance from the registry is used.
                if (clientLoadBalancer != null) {
                    home = clientLoadBalancer.executeWithLoadBalancer(
                            appName, new IAction<String>() {
                                @Override
                                public String execute(Server server) {
                                    // The cast relies on the balancer supplying EurekaServer
                                    // objects, which carry the registry InstanceInfo holding the
                                    // home page URL.
                                    EurekaServer eurekaServer = (EurekaServer) server;
                                    return eurekaServer.getInstanceInfo()
                                        .getHomePageUrl();
                                }

                                @Override
                                public String executeDefault(String appName) {
                                    // Default path for the balancer, giving the same
                                    // first-UP-instance URL as the branch without a balancer.
                                    return getHomePageUrl(appName);
                                } 
                            });
                } else {
                    home = getHomePageUrl(appName);
                }
            }
        }
        return home;
    }

    /**
     * Sets the registry status to DOWN first and then shuts the client down; reversing the order
     * would set the status on a client that is already shut down.
     */
    public void destroy() throws Exception {
        if (eurekaClient != null) {
            eurekaClient.getApplicationInfoManager()
                .setInstanceStatus(InstanceStatus.DOWN);
            eurekaClient.shutdown();
        }
    }

    @Override
    public void onApplicationEvent(ContextRefreshedEvent event) {
        if (eurekaClient != null) {
            eurekaClient.getApplicationInfoManager()
                .setInstanceStatus(InstanceStatus.UP);
        }
    }

    /**
     * Returns lower-cased names of registered apps that have at least one instance, in a new list
     * on each call. For example, "ORDER-SVC" with two instances gives "order-svc", and an app with
     * zero instances is skipped. The result is an empty list when no registry has been fetched.
     */
    public List<String> getAppNames() {
        Applications applications = eurekaClient.getApplications();
        if (applications == null) {
            return Collections.emptyList();
        }
        List<Application> registered = applications
            .getRegisteredApplications();
        List<String> names = new ArrayList<String>();
        for (Application app : registered) {
            if (app.getInstances().isEmpty()) {
                continue;
            }
            names.add(app.getName().toLowerCase());
        }
        return names;
    }

    /**
     * 获取特定服务下第一个状态为UP的实例请求地址，若不存在则返回null
     * @param appName
     * @return
     */
    private String getHomePageUrl(String appName) {
        // Expects appName to be known to the registry, since the application is read here without
        // a null check.
        Application application = eurekaClient.getApplication(appName);
        List<InstanceInfo> instances = application.getInstances();
        InstanceInfo info = null;
        String home = null;
        if (!CollectionUtils.isEmpty(instances)) {
            for (InstanceInfo ii : instances) {
                InstanceStatus status = ii.getStatus();
                if (logger.isInfoEnabled()) {
                    logger.info(new StringBuilder("[AppName: ").append(appName)
                        .append(", instanceid: ")
                        .append(ii.getInstanceId())
                        .append("]'s status is ")
                        .append(status.name())
                        .toString());
                }
                // The break keeps the earliest UP instance in registry order. For example, [DOWN,
                // UP x, UP y] gives x's home page URL.
                if (status == InstanceStatus.UP) {
                    info = ii;
                    break;
                }
            }
        } else {
            // With an empty instance list this warning is logged, and the one below is logged as
            // well, because info stays null.
            if (logger.isWarnEnabled()) {
                logger.warn(new StringBuilder(
                        "No instances be found for [AppName: ")
                            .append(appName)
                            .append("]")
                            .toString());
            }
        }
        if (info != null) {
            home = info.getHomePageUrl();
        } else {
            if (logger.isWarnEnabled()) {
                logger.warn(new StringBuilder(
                        "No instances be found for [AppName: ")
                            .append(appName)
                            .append("]")
                            .toString());
            }
        }
        return home;
    }

}
