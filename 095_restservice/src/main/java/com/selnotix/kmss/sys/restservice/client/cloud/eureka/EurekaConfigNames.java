/*
 * Property keys for the Eureka setup. Each instance key is DEFAULT_INSTANCE_CONFIG_NS plus a
 * suffix, so INSTANCE_PORT is "ekp.eureka.port". EUREKA_SERVICEURL_DEFALUT is the only key outside
 * that prefix. The prefix is also the default configNamespace of EurekaClientFactory.
 */
package com.selnotix.kmss.sys.restservice.client.cloud.eureka;

public interface EurekaConfigNames {
    /**
     * 默认的serviceUrl
     */
    String EUREKA_SERVICEURL_DEFALUT = "eureka.serviceUrl.default";
    /**
     * 默认的配置字段前缀
     */
    String DEFAULT_INSTANCE_CONFIG_NS = "ekp.eureka";
    /**
     * 端口
     */
    String INSTANCE_PORT = DEFAULT_INSTANCE_CONFIG_NS + ".port";
    /**
     * 实例ID
     */
    String INSTANCE_ID = DEFAULT_INSTANCE_CONFIG_NS + ".instanceId";
    /**
     * 服务名字
     */
    String INSTANCE_NAME = DEFAULT_INSTANCE_CONFIG_NS + ".name";

    /**
     * 状态页面URL路径
     */
    String INSTANCE_STATUS_PATH = DEFAULT_INSTANCE_CONFIG_NS + ".statusPageUrlPath";

    /**
     * 首页URL路径
     */
    String INSTANCE_HOME_PAGE_URL_PATH = DEFAULT_INSTANCE_CONFIG_NS + ".homePageUrlPath";
    /**
     * 健康检测URL路径
     */
    String INSTANCE_HEALTH_CHECK_PATH = DEFAULT_INSTANCE_CONFIG_NS + ".healthCheckUrlPath";

    /**
     * 虚拟域名
     */
    String INSTANCE_VIP = DEFAULT_INSTANCE_CONFIG_NS + ".vipAddress";
}
