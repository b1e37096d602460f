/*
 * Builds the single IEkpCloudClient used to call services registered with a Eureka discovery
 * center, driven by the kmss settings under the "ekp.cloud." prefix. When ekp.cloud.accessable is
 * not "true" it hands out UnusableRestClient; otherwise getObject assembles a RestTemplate with
 * retry, auth and a custom error handler, then a EurekaClient, and wraps both in
 * EkpCloudEurekaClient, caching the result. Building the EurekaClient first merges
 * context-path-derived URL paths with the kmss settings, rewrites the eureka client properties
 * file from them, and loads eureka-client.properties into Archaius before the factory runs. The
 * auth type setting selects either basic credentials, embedded in the discovery-center service
 * URLs and the rest config, or an encrypted app-name header sent by both clients.
 */
package com.selnotix.kmss.sys.restservice.client.cloud.eureka;

import com.selnotix.kmss.sys.config.action.SysConfigAdminUtil;
import com.selnotix.kmss.sys.config.loader.ConfigLocationsUtil;
import com.selnotix.kmss.sys.restservice.client.IRestClient;
import com.selnotix.kmss.sys.restservice.client.IRestClientBuilder;
import com.selnotix.kmss.sys.restservice.client.UnusableRestClient;
import com.selnotix.kmss.sys.restservice.client.cloud.EkpCloudConstants;
import com.selnotix.kmss.sys.restservice.client.cloud.IEkpCloudClient;
import com.selnotix.kmss.sys.restservice.client.model.CommonAuthInfo;
import com.selnotix.kmss.sys.restservice.client.model.RestRequestConfig;
import com.selnotix.kmss.sys.restservice.client.model.RestRequestConfigImpl;
import com.selnotix.kmss.sys.restservice.client.util.NetUtil;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.filter.security.CryptoUtil;
import com.netflix.config.ConfigurationManager;
import com.netflix.discovery.EurekaClient;
import com.netflix.discovery.EurekaEventListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.security.crypto.codec.Hex;
import org.springframework.web.client.RestOperations;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.context.WebApplicationContext;

public class EkpCloudClientFactoryBean implements EkpCloudConstants,
        FactoryBean<IEkpCloudClient> {
    private static final Log logger = LogFactory
            .getLog(EkpCloudClientFactoryBean.class);

    /**
     * Paths relative to the web context; getAutoConfig prefixes them with the context path to form
     * the status and health-check URL paths registered with Eureka.
     */
    public static final String STATUS_URL = "/api/sys-restservice/eurekacloud/status";
    public static final String HEALTH_URL = "/api/sys-restservice/eurekacloud/healthCheck";

    /**
     * Cache filled by the first successful getObject on the accessible path; later calls return it
     * without rebuilding either client.
     */
    private IEkpCloudClient cloudClient = null;
    private EurekaEventListener eventListener;

    public void setEventListener(EurekaEventListener eventListener) {
        this.eventListener = eventListener;
    }

    /**
     * Read once when the bean is constructed; any value other than "true" (ignoring case),
     * including an unset one, disables the cloud client for the life of this bean.
     */
    private boolean cloudAccessable = "true"
            .equalsIgnoreCase(getKmssConfigString(
                    "ekp.cloud.accessable", "false"));

    private IRestClientBuilder restClientBuilder;

    public void setRestClientBuilder(IRestClientBuilder restClientBuilder) {
        this.restClientBuilder = restClientBuilder;
    }

    /**
     * Retry count handed to RestRequestConfig for the discovery-center RestTemplate; defaults to
     * 1.
     */
    private int retryCount = 1;

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    @Override
    public final IEkpCloudClient getObject() throws Exception {
        if (!cloudAccessable) {
            logger.warn("UnusableRestClient will be created, it will throw RestClientException when invoked at any time.");
            return UnusableRestClient.getInstance();
        }

        if (cloudClient != null) {
            return cloudClient;
        }
        // If any build step throws, nothing is cached, so the next getObject call attempts the
        // whole build again.
        RestOperations restOperations = getRestOperations();
        EurekaClient eurekaClient = buildEurekaClient();
        String siteUri = getSiteUri();
        EkpCloudEurekaClient cloudClient = new EkpCloudEurekaClient(
                restOperations, siteUri, eurekaClient);
        // An unset mapping path leaves the client's built-in default in place, because that setter
        // ignores empty values.
        cloudClient.setModuleToAppNameUrl(getKmssConfigString(
                "ekp.cloud.discovercenter.module2app.url"));
        this.cloudClient = cloudClient;
        return this.cloudClient;
    }

    /**
     * Auto-derived URL paths go in first and the kmss settings are added over them; the merged map
     * then drives the rewrite of the eureka client properties file.
     */
    private void syncEurekaConfigFromKmssConfig() {
        Map<String, String> source = getAutoConfig();
        Map<String, String> kmssConfig = ResourceUtil
                .getKmssConfig("ekp.cloud.");
        if (kmssConfig != null) {
            source.putAll(kmssConfig);
        }
        updateConfiguration(source);
    }

    /**
     * The properties file is rewritten and Archaius loaded before EurekaClientFactory creates the
     * client, both inside this call.
     */
    protected EurekaClient buildEurekaClient() throws Exception {
        syncEurekaConfigFromKmssConfig();
        loadEurekaConfig();
        EurekaClientFactory factory = new EurekaClientFactory();
        factory.setEventListener(this.eventListener);
        // The advertised hostname falls back to NetUtil.getCloundAccessableIp when
        // ekp.cloud.expose.hostname is unset.
        factory.setHostName(getKmssConfigString(
                "ekp.cloud.expose.hostname",
                NetUtil.getCloundAccessableIp()));
        String authType = getKmssConfigString(
                "ekp.cloud.auth.type", "header");
        // Only header auth is set on the Eureka transport here; with BASIC the credentials reach
        // Eureka through the service URLs written by kmssconfig2EurekaClient.
        if ("header".equalsIgnoreCase(authType)) {
            String[] headerAuthInfo = getHeaderAuthInfo();
            factory.setDefaultHeader(headerAuthInfo[0], headerAuthInfo[1]);
        }
        return factory.getObject();
    }

    /**
     * Returns {header name, header value}. The value is the app name AES-encrypted with a key and
     * IV taken from the configured secret, then hex-encoded from the ciphertext string's bytes in
     * the platform default charset.
     */
    private String[] getHeaderAuthInfo() throws Exception {
        String headerName = getKmssConfigString(
                "ekp.cloud.security.headername", "X-SERVICE-NAME");
        String key = getKmssConfigString(
                "ekp.cloud.security.secretkey");
        String appName = getKmssConfigString(
                "ekp.cloud.expose.appname", "origin-ekp");
        // Padding with a 36-character constant guarantees at least 36 characters, so the two
        // 16-character slices below stay in range; a 3-character secret supplies 3 characters and
        // the padding the rest, and an unset secret becomes the text "null" plus padding.
        String keySource = key + "abcdefghijklmnopqrstuvwxyz1234567890";
        // Characters 0 to 15 form the AES key and 16 to 31 the IV; a secret of 32 or more
        // characters supplies both itself and anything past 32 is ignored.
        String realKey = keySource.substring(0, 16);
        String iv = keySource.substring(16, 32);
        String aesEncrypt = CryptoUtil.aesEncrypt(realKey, iv, appName);
        aesEncrypt = new String(Hex.encode(aesEncrypt.getBytes()));
        return new String[] { headerName, aesEncrypt };
    }

    /**
     * Builds the discovery-center RestTemplate: retry and site URI from this bean, then basic
     * credentials or the encrypted header according to ekp.cloud.auth.type; any other type adds no
     * auth.
     */
    protected RestOperations getRestOperations() throws Exception {
        RestRequestConfig config = new RestRequestConfigImpl();
        config.setRetry(this.retryCount);
        config.setSiteUri(getSiteUri());
        String authType = getKmssConfigString(
                "ekp.cloud.auth.type", "header");
        if ("BASIC".equalsIgnoreCase(authType)) {
            CommonAuthInfo authInfo = new CommonAuthInfo();
            authInfo.setName(
                    getKmssConfigString("ekp.cloud.auth.user"));
            authInfo.setPassword(
                    getKmssConfigString("ekp.cloud.auth.password"));
            authInfo.setType("BASIC");
            config.setAuthInfo(authInfo);
        } else if ("header".equalsIgnoreCase(authType)) {
            // configRestSecurity
            String[] headerAuthInfo = getHeaderAuthInfo();
            config.setDefaultHeader(headerAuthInfo[0], headerAuthInfo[1]);
        }
        IRestClient restClient = restClientBuilder.buildRestClient(config);
        // The builder must return a RestTemplate here, otherwise the cast throws
        // ClassCastException and getObject fails.
        RestTemplate restOperations = (RestTemplate) restClient
                .getRestOperations();
        // Replaces whatever error handler the builder installed with EkpCloudResponseErrorHandler.
        restOperations.setErrorHandler(new EkpCloudResponseErrorHandler());
        return restOperations;
    }

    private String getSiteUri() {
        String host = getKmssConfigString(
                "ekp.cloud.discovercenter.http.host");
        String hostToUse = host.split("\\s*[,;]\\s*")[0];
        if (logger.isInfoEnabled()) {
            logger.info("Found discovery-center site config: " + host + ", "
                    + hostToUse + " is chosen.");
        }
        return hostToUse;
    }

    @Override
    public final Class<?> getObjectType() {
        return IEkpCloudClient.class;
    }

    @Override
    public final boolean isSingleton() {
        // Tells Spring to keep and reuse the one object getObject returns.
        return true;
    }

    /**
     * Writes the merged settings into the eureka client properties file. This only happens when
     * the value is "true", ignoring case, like the field check.
     */
    private void updateConfiguration(Map<String, String> kmssconfig) {
        // 0.先判断是否开启了云服务
        String newCloudAccessable = getValueFromMap(kmssconfig,
                "ekp.cloud.accessable");
        if (!"true".equalsIgnoreCase(newCloudAccessable)) {
            logger.warn("Cloud is 'unaccessable',stop generate "
                    + SysConfigAdminUtil.EUREKA_CLIENT_PROPERTIES_PATH
                    + ", transfer configuration over");
            return;
        }

        // A missing file is created and filled from the default template before merging; if
        // creation or the copy fails, the method stops without writing any settings.
        File configFile = new File(
                SysConfigAdminUtil.EUREKA_CLIENT_PROPERTIES_PATH);
        if (!configFile.exists()) {
            boolean createNewFile = false;
            try {
                createNewFile = configFile.createNewFile();
            } catch (IOException e) {
                logger.warn(e);
            }
            if (!createNewFile) {
                logger.warn("Cannot create eureka client configuration file: "
                        + configFile.getAbsolutePath());
                return;
            }
            FileInputStream fis = null;
            FileOutputStream fos = null;
            try {
                fis = new FileInputStream(
                        SysConfigAdminUtil.DEFAULT_EUREKA_CLIENT_PROPERTIES_PATH);
                fos = new FileOutputStream(
                        SysConfigAdminUtil.EUREKA_CLIENT_PROPERTIES_PATH);
                IOUtils.copy(fis, fos);
            } catch (Exception e) {
                logger.error(e);
                return;
            } finally {
                IOUtils.closeQuietly(fis);
                IOUtils.closeQuietly(fos);
            }
        }
        // 1.更新文件中的内容
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            // Settings are serialized into memory first and the file is reopened for writing only
            // after that succeeds, so a failure while loading or converting leaves the existing
            // file as it was.
            fis = new FileInputStream(configFile);
            Properties props = new Properties();
            SysConfigAdminUtil.loadProperties(props, fis, null);
            // 替换内容
            kmssconfig2EurekaClient(kmssconfig, props);

            // 回写文件
            PropertiesConfiguration config = SysConfigAdminUtil
                    .convertProperties(props);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            config.save(baos);
            byte[] byteArray = baos.toByteArray();
            fos = new FileOutputStream(configFile);
            fos.write(byteArray);

        } catch (Exception e) {
            logger.warn(e);
            return;
        } finally {
            IOUtils.closeQuietly(fis);
            IOUtils.closeQuietly(fos);
        }

    }

    /**
     * 
     * 功能说明： 根据kmss的配置文件来更新配置
     * 
     * @param newConfig
     *            修改的kmss配置文件
     * @param preConfig
     *            需要被修改的EKP配置文件
     */
    private void kmssconfig2EurekaClient(Map<String, String> newConfig,
            Properties preConfig) {
        
        //添加自动配置
        preConfig.putAll(getAutoConfig());
        
        // These puts come after the auto config, so they win for the four keys below; appName
        // doubles as the vipAddress and the port defaults to 80.
        String appName = getValueFromMap(newConfig,
                "ekp.cloud.expose.appname", "origin-ekp");
        String port = getValueFromMap(newConfig,
                "ekp.cloud.expose.port", "80");
        // The host setting must be present; each comma- or semicolon-separated entry becomes one
        // service URL ending in eureka/.
        String centerHosts = getValueFromMap(newConfig,
                "ekp.cloud.discovercenter.http.host");

        // Hosts配置
        String[] splitHosts = centerHosts.split("\\s*[,;]\\s*");
        String authType = getValueFromMap(newConfig,
                "ekp.cloud.auth.type", "header");
        if ("BASIC".equalsIgnoreCase(authType)) {
            String user = getValueFromMap(newConfig,
                    "ekp.cloud.auth.user");
            String pw = getValueFromMap(newConfig,
                    "ekp.cloud.auth.password");
            for (int i = 0; i < splitHosts.length; i++) {
                String host = splitHosts[i];
                boolean endsWithSlash = host.endsWith("/");

                StringBuilder sb = new StringBuilder();
                int schemeEnd = host.indexOf("://") + 3;
                sb.append(host.substring(0, schemeEnd))
                        .append(encodeUserInfo(user)).append(':')
                        .append(encodeUserInfo(pw)).append('@');
                if (endsWithSlash) {
                    sb.append(host.substring(schemeEnd))
                            .append("eureka/");
                } else {
                    sb.append(host.substring(schemeEnd))
                            .append('/')
                            .append("eureka/");
                }
                splitHosts[i] = sb.toString();
            }
        } else {
            // Without basic auth each host is kept as written and only the eureka/ suffix is
            // added, under the same slash rule.
            for (int i = 0; i < splitHosts.length; i++) {
                String host = splitHosts[i];
                boolean endsWithSlash = host.endsWith("/");
                StringBuilder sb = new StringBuilder(host);
                if (endsWithSlash) {
                    sb.append("eureka/");
                } else {
                    sb.append('/').append("eureka/");
                }
                splitHosts[i] = sb.toString();
            }
        }

        // The rewritten hosts are joined with commas into the single eureka.serviceUrl.default
        // value.
        String concat = ArrayUtil.concat(splitHosts, ',');
        // 下面是配置文件中配置的key
        preConfig.put("ekp.eureka.name", appName);
        preConfig.put("eureka.serviceUrl.default", concat);
        preConfig.put("ekp.eureka.vipAddress", appName);
        preConfig.put("ekp.eureka.port", port);

    }

    /**
     * 功能说明： 根据contextPath自动配置主页、状态页和健康检查地址
     * 
     * @return
     */
    private Map<String, String> getAutoConfig() {
        // The home page and both check paths come from the servlet context path; the application
        // context must be a WebApplicationContext or the cast fails.
        Map<String, String> conf = new HashMap<String, String>();

        //0.取出contextpath
        WebApplicationContext wc = (WebApplicationContext)SpringBeanUtil.getApplicationContext();
        String contextPath= wc.getServletContext().getContextPath();
        // An empty (root) context path becomes "/", which is then registered as the home page
        // path.
        contextPath=StringUtil.isNull(contextPath)?"/":contextPath;
        //0.1 配置主页，默认contextpath
        conf.put("ekp.eureka.homePageUrlPath", contextPath);
        
        //1.去掉最后面的/类似 /ekp/
        if (contextPath.endsWith("/")) {
            // The trailing slash is dropped before appending the API paths: "/ekp" gives
            // "/ekp/api/sys-restservice/eurekacloud/status", and root "/" becomes "" so status is
            // "/api/sys-restservice/eurekacloud/status".
            contextPath = contextPath.substring(0, contextPath.length() - 1);
        }
        
        //2.配置statuspage
        conf.put("ekp.eureka.statusPageUrlPath",
                contextPath + STATUS_URL);
        conf.put("ekp.eureka.healthCheckUrlPath",
                contextPath + HEALTH_URL);
        
        return conf;
    }

    /**
     * Sets the Archaius deployment environment, then loads eureka-client.properties; a read
     * failure is only logged and the client is built with whatever configuration Archaius already
     * holds.
     */
    private void loadEurekaConfig() {
        // 获得ConfigurationManager的一个实例
        ConfigurationManager.getConfigInstance().setProperty(
                "archaius.deployment.environment", "product");
        // 从配置文件中读取Archaius配置类
        try {
            ConfigurationManager.loadPropertiesFromConfiguration(
                    getConfig("eureka-client"));
        } catch (Exception e) {
            logger.warn(e.getMessage(), e);
        }
    }

    /**
     * Reads <web content>/WEB-INF/KmssConfig/<fileName>.properties; a missing file throws
     * FileNotFoundException to the caller, and the stream is closed either way.
     */
    private PropertiesConfiguration getConfig(String fileName)
            throws Exception {

        Properties eurekaProp = new Properties();
        PropertiesConfiguration config = null;
        FileInputStream fis = null;
        try {
            //获取config文件夹的文件
            fis = new FileInputStream(ConfigLocationsUtil.getWebContentPath()
                            + "/WEB-INF/KmssConfig/" + fileName + ".properties");
            SysConfigAdminUtil.loadProperties(eurekaProp, fis, null);
            config = SysConfigAdminUtil.convertProperties(eurekaProp);
        } finally {
            IOUtils.closeQuietly(fis);
        }
        return config;
    }

    private String getKmssConfigString(String key) {
        return getKmssConfigString(key, null);
    }

    /**
     * Percent-encodes a credential for a URL's user-info part; URLEncoder turns spaces into "+",
     * which becomes "%20". A null value is encoded as the text "null". Java always supports UTF-8,
     * so the IllegalStateException only satisfies the checked exception.
     */
    private String encodeUserInfo(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8")
                    .replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Values StringUtil.isNotNull rejects fall back to the default, so a present but empty setting
     * behaves like an unset one.
     */
    private String getKmssConfigString(String key, String defaultVal) {
        String val = ResourceUtil.getKmssConfigString(key);
        return StringUtil.isNotNull(val) ? val : defaultVal;
    }

    private String getValueFromMap(Map<String, String> map, String key) {
        return getValueFromMap(map, key, null);
    }

    /**
     * A null or empty map, a missing key and a value StringUtil.isNotNull rejects all yield the
     * default.
     */
    private String getValueFromMap(Map<String, String> map, String key,
            String defaultVal) {
        if (map != null && map.size() > 0) {
            return map.containsKey(key)
                    && StringUtil
                            .isNotNull(map.get(key))
                                    ? map.get(key)
                                    : defaultVal;
        } else {
            return defaultVal;
        }

    }

}
