/*
 * Property keys for the Eureka client. Instance keys share the "ekp.eureka" prefix, so
 * INSTANCE_PORT is "ekp.eureka.port".
 */
package com.selnotix.kmss.third.mk.cloud.eureka;

/**
 * 定义Eureka Client配置项名称
 *
 */
public interface EurekaConfigNames {

    /**
     * EUREKA服务定位器
     */
    public static final String EUREKA_SERVICEURL_DEFALUT = "eureka.serviceUrl.default";
    
    /**
     * Also EurekaClientFactory's default instance config namespace.
     */
    public static final String DEFAULT_INSTANCE_CONFIG_NS = "ekp.eureka";

    public static final String INSTANCE_PORT = DEFAULT_INSTANCE_CONFIG_NS + ".port";
    public static final String INSTANCE_ID = DEFAULT_INSTANCE_CONFIG_NS +".instanceId";
    
    public static final String INSTANCE_NAME = DEFAULT_INSTANCE_CONFIG_NS + ".name";
    /**
     * The builder fills these path keys with paths served by EurekaApiAdaptorService.
     */
    public static final String INSTANCE_STATUS_PATH = DEFAULT_INSTANCE_CONFIG_NS +".statusPageUrlPath";
    public static final String INSTANCE_HOME_PAGE_URL_PATH = DEFAULT_INSTANCE_CONFIG_NS +".homePageUrlPath";
    public static final String INSTANCE_HEALTH_CHECK_PATH = DEFAULT_INSTANCE_CONFIG_NS +".healthCheckUrlPath";
    
    //注册使用的虚拟主机名
    public static final String INSTANCE_VIP = DEFAULT_INSTANCE_CONFIG_NS +".vipAddress";
}
