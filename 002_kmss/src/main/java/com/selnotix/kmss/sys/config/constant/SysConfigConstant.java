/*
 * Holds configuration file names and property keys. Each absolute path is built by appending
 * "/WEB-INF/KmssConfig/" and a file name to the web content path. Interface fields are computed
 * once, when the interface is first initialized, so the paths keep whatever ConfigLocationsUtil
 * returned at that moment.
 */
package com.selnotix.kmss.sys.config.constant;

import com.selnotix.kmss.sys.config.loader.ConfigLocationsUtil;

public interface SysConfigConstant {


    String ADMIN_PROPERTIES_NAME = "admin.properties";

    /**
     * Example: with a web content path of /app, this becomes
     * /app/WEB-INF/KmssConfig/admin.properties.
     */
    String ADMIN_PROPERTIES_PATH = ConfigLocationsUtil
            .getWebContentPath() + "/WEB-INF/KmssConfig/" + ADMIN_PROPERTIES_NAME;

    /**
     * Unlike the other paths, the file name is written inline here rather than taken from a name
     * constant.
     */
    String TRIPARTITE_ADMIN_PROPERTIES_PATH = ConfigLocationsUtil
            .getWebContentPath() + "/WEB-INF/KmssConfig/" + "tripartiteAdmin.properties";

    /**
     * Eureka Client配置文件前缀(【用户无需关心】)
     */
    String EUREKA_CLIENT_CONFIG_FILENAME = "eureka-client";

    /**
     * *eureka-client.properties的绝对路径(【用户无需关心】)
     */
    String EUREKA_CLIENT_PROPERTIES_PATH = ConfigLocationsUtil
            .getWebContentPath() + "/WEB-INF/KmssConfig/" + EUREKA_CLIENT_CONFIG_FILENAME + ".properties";

    /**
     * *eureka-client-default.properties的绝对路径
     */
    String DEFAULT_EUREKA_CLIENT_PROPERTIES_PATH = ConfigLocationsUtil
            .getWebContentPath() + "/WEB-INF/KmssConfig/"
            + EUREKA_CLIENT_CONFIG_FILENAME + "-default.properties";

    String KMSS_CONFIG_DEFAULT_PROPERTIES_NAME = "kmssconfigDefault.properties";

    /**
     * Uses the same folder as the other paths and differs only in the file name.
     */
    String KMSS_CONFIG_DEFAULT_PROPERTIES_PATH = ConfigLocationsUtil
            .getWebContentPath() + "/WEB-INF/KmssConfig/" + KMSS_CONFIG_DEFAULT_PROPERTIES_NAME;

    String KMSS_CONFIG_PROPERTIES_NAME = "kmssconfig.properties";

    String KMSS_CONFIG_PROPERTIES_PATH = ConfigLocationsUtil
            .getWebContentPath() + "/WEB-INF/KmssConfig/" + KMSS_CONFIG_PROPERTIES_NAME;

    String KMSS_ADMIN_DO_PASSWORD = "password";

    /**
     * kmss.properties 是否加密
     *
     */
    String KMSS_PROPERTIES_ENCRYPT_ENABLED = "kmss.properties.encrypt.enabled";

    String KMSS_ADMIN_DO_DNS = "dns";

    String KMSS_ADMIN_DO_ENCRYPTION = "encryption";
}
