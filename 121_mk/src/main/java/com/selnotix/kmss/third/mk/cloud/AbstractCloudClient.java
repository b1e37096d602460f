/*
 * A base REST client for cloud services that turns module-style API paths into full microservice
 * URLs and exposes annotated interfaces as proxies. The constructor builds a KmssCache whose
 * loader maps a module name to a microservice app name by posting to the discovery center.
 * doTransform takes the module from a path, resolves its app name through that cache, and puts the
 * app's home page URL, supplied by the subclass, in front of the path. getApiProxy delegates to
 * the proxy factory, whose handlers call back into requestVO, which posts through the inherited
 * postForObject.
 */
package com.selnotix.kmss.third.mk.cloud;

import com.selnotix.kmss.sys.cache.CacheConfig;
import com.selnotix.kmss.sys.cache.CacheLoader;
import com.selnotix.kmss.sys.cache.KmssCache;
import com.selnotix.kmss.sys.restservice.client.IProxyFactory;
import com.selnotix.kmss.sys.restservice.client.RestClient;
import com.selnotix.kmss.sys.restservice.client.cloud.EkpCloudConstants;
import com.selnotix.kmss.sys.restservice.client.cloud.IEkpCloudClient;
import com.selnotix.kmss.sys.restservice.client.ribbon.loadbalancer.IClientLoadBalancer;
import com.selnotix.kmss.third.mk.ApiProxyFactory;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.util.RequestUtils;
import com.netflix.config.ConfigurationManager;

import java.util.List;
import java.util.Map;

import org.apache.commons.configuration.AbstractConfiguration;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.web.client.RestOperations;

/**
 * 通过eureka的客户端获取微服务地址信息，其中配置信息从KMSS配置而来<br/>
 * 这个类是ekp相关云服务访问的基类
 * @param <ClientType>
 */
public abstract class AbstractCloudClient<ClientType> extends RestClient implements IEkpCloudClient,EkpCloudConstants,DisposableBean {
	/**
	 * 发现中心提供的微服务名称查找接口
	 */
	public static final String DISCOVER_CENTER_TRANSFORM_MODULE_TO_APPNAME_URL = "/api/framework-discovery/moduleMapping/get";
	/**
	 * The default reply key that holds the app name in the discovery center's module lookup;
	 * setAppNameKey can replace it.
	 */
	public static final String APP_NAME_KEY = "appName";
	protected IClientLoadBalancer clientLoadBalancer;
	private String appNameKey = APP_NAME_KEY;
	private String moduleToAppNameUrl = DISCOVER_CENTER_TRANSFORM_MODULE_TO_APPNAME_URL;
	private final IProxyFactory proxyFactory;
	/**
	 * Cache from module name to app name, created once per instance in initCache and read by
	 * doTransform.
	 */
	private KmssCache cache;
	
	/**
	 * @param restTemplate
	 * @param siteUri
	 */
	public AbstractCloudClient(RestOperations restTemplate,String siteUri) {
		super(restTemplate, siteUri);
		// The public constructor always uses ApiProxyFactory; the protected constructor lets a
		// subclass supply another factory.
		this.proxyFactory = new ApiProxyFactory();
		initCache();
	}
	/**
	 * @param restTemplate
	 * @param siteUri
	 * @param proxyFactory 用于创建客户端代理的工厂类，该类不能为空
	 */
	protected AbstractCloudClient(RestOperations restTemplate,String siteUri,IProxyFactory proxyFactory) {
		super(restTemplate, siteUri);
		this.proxyFactory = proxyFactory;
		initCache();
	}

	
	
	/**
	 * 获取ekp内置的eureka客户端
	 * @return
	 */
	public abstract ClientType getClient();
	
	/**
	 * 获取ekp的LoadBalancer实例
	 * @return
	 */
	public IClientLoadBalancer getEkpLoadBalancer(){
		return clientLoadBalancer;
	}
	
	// spring调用该方法，注入clientLoadBalancer
	public void setClientLoadBalancer(IClientLoadBalancer clientLoadBalancer) {
		this.clientLoadBalancer = clientLoadBalancer;
	}
	
	/**
	 * 设置发现中心在数据库中的key末尾标识<br/>
	 * 因为对接的不同，这一项也是变化的,如appName或name等等，请在spring配置文件中进行修改
	 * @param appNameKey
	 */
	public void setAppNameKey(String appNameKey) {
		this.appNameKey = appNameKey;
	}
	/**
	 * 设置发现中心提供的微服务名称查找接口
	 * @param moduleToAppNameUrl
	 */
	public void setModuleToAppNameUrl(String moduleToAppNameUrl) {
		// Null or empty values are ignored, so the default lookup path stays in place.
		if(StringUtil.isNotNull(moduleToAppNameUrl))
		this.moduleToAppNameUrl = moduleToAppNameUrl;
	}
	public String getAppNameKey() {
		return appNameKey;
	}
	public String getModuleToAppNameUrl() {
		return moduleToAppNameUrl;
	}
	/**
	 * 初始化模块名到微服务名的缓存，缓存未命中时从发现中心查找
	 */
	private void initCache() {
		// The two settings come from the Archaius configuration and fall back to the values the
		// CacheConfig for this class already holds.
		AbstractConfiguration configInstance = ConfigurationManager
				.getConfigInstance();
		CacheConfig cacheConfig = CacheConfig.get(this.getClass());
		cacheConfig.returnNullWhenLoading = configInstance.getBoolean(
				"cacheConfig.returnNullWhenLoading",
				cacheConfig.returnNullWhenLoading);
		cacheConfig.maxElementsInMemory = configInstance.getInt(
				"cacheConfig.maxElementsInMemory",
				cacheConfig.maxElementsInMemory);

		cacheConfig.setCacheType(1);
		// The loader is registered on the CacheConfig keyed by this class, the same class the
		// KmssCache below is created with, and it resolves a key through getMicroServiceAppName.
		cacheConfig.setCacheLoader(new CacheLoader() {

			public Object load(String key) throws Exception {
				return getMicroServiceAppName(key);
			}

		});

		cache = new KmssCache(this.getClass());
	}
	/**
	 * 对url进行转换，将应用部分转换成eureka 服务列表所配置的url
	 * @param url
	 * @return
	 */
	protected String doTransform(String url) {
		String moduleName = getModuleNameByUrl(url);
			if(StringUtil.isNull(moduleName)) {
				logger.error("通过URL{}获取不到模块名!",url);
				throw new IllegalStateException("Cannot extract modulename from given url: " + url + "," 
						+ "url format should be /api/${modulename}/${servicename}/${subPath}");
			}
			// 从缓存中获取
			String appNameForModule =(String) cache.get(moduleName);
			// A missing cache value triggers a direct lookup, so a null after this line means the
			// discovery center itself returned no name.
			if(StringUtil.isNull(appNameForModule))
				appNameForModule = getMicroServiceAppName(moduleName);
			if(StringUtil.isNull(appNameForModule)) {
				logger.error("通过{}获取不到服务名!",moduleName);
				throw new IllegalStateException("Cannot get micro service appName from given url: " + url);
			}
			String microServiceHomePageUrl = getMicroServiceHomePageUrl(appNameForModule,null);
			if(StringUtil.isNull(microServiceHomePageUrl)) {
				throw new IllegalStateException("Cannot get micro service home page url from given url: " + url);
			}
			url = microServiceHomePageUrl + url;
			if(logger.isDebugEnabled())
				logger.debug("Going to request api through url: " + url);
		return url;
	}

	/**
	 * 从路径中获取模块名
	 * @param url 类似/api/{modulename}/{servicename}/{subPath}
	 * @return
	 */
	final protected String getModuleNameByUrl(String url) {
		// Takes index 0 of the array the utility returns, which is the module segment.
		String[] extractModuleAndServiceNameFromUri = RequestUtils.extractModuleAndServiceNameFromUri(url);
		return extractModuleAndServiceNameFromUri[0];
	}
	
	/**
	 * 获取appName微服务首页地址
	 * @param appName 
	 * @param path unused
	 * @return
	 */
	protected abstract String getMicroServiceHomePageUrl(String appName,String path);
	
	/**
	 * 获取微服务名，该微服务用于提供访问kmss的key=moduleName的接口
	 * @param moduleName
	 * @return
	 */
	protected String getMicroServiceAppName(String moduleName) {
		// Posts the module name as the body to the discovery center's home page URL plus
		// moduleToAppNameUrl and a trailing slash. The app name is read from the reply entry named
		// by appNameKey. Returns null when the reply lacks that key or holds null under it.
		String centerServiceHome = getMicroServiceHomePageUrl(getDiscoveryCenterAppName(),null);
		String url = centerServiceHome + moduleToAppNameUrl + "/";
		logger.info("从注册中心获取到对应的URL:{}", url);
		@SuppressWarnings("unchecked")
		Map<String, String> appName = (Map<String, String>) getRestOperations()
				.postForObject(url, moduleName,
						Map.class);
		if (appName != null && appName.get(appNameKey) != null)
			return String.valueOf(appName.get(appNameKey));
		return null;
	}

	/**
	 * 获取服务发现中心应用名
	 * 
	 * @return
	 */
	final protected String getDiscoveryCenterAppName() {
		// Falls back to 'discovery-center' when the KMSS setting is missing or empty.
		String appName = ResourceUtil
				.getKmssConfigString("ekp.cloud.discovercenter.appname");
		if (StringUtil.isNotNull(appName))
			return appName;
		return "discovery-center";
	}

	/**
	 * 获取某个远程服务的Descripotr对应的代理
	 * @param clazz 被@EkpCloudApiClientDescriptor标记的接口，其方法应是零个或多个被@EkpCloudApiMapping标记的方法，
	 * 			标记的value应该是远程调用的uri
	 * @return clazz对应的代理对象
	 */
	public <I> I getApiProxy(Class<I> clazz) {
		// Passes this client to the factory, so every proxy call goes through requestVO on this
		// instance.
		return proxyFactory.create(clazz,this);
	}
	@Override
	public <V> V requestVO(String apiPath, Object requestObject,
			Class<V> responseType) {
		// postForObject takes the response type before the request body, the reverse of this
		// method's parameter order.
		return postForObject(apiPath, responseType, requestObject);
	}
	
	public String requestString(String apiPath, Object requestObject) {
		// The String, List and Map variants all go through requestVO; List and Map are passed as
		// raw response types.
		return requestVO(apiPath, requestObject, String.class);
	}
	public List<?> requestList(String apiPath, Object requestObject) {
		return requestVO(apiPath, requestObject, List.class);
	}
	public Map<String, ?> requestMap(String apiPath, Object requestObject) {
		return requestVO(apiPath, requestObject, Map.class);
	}
}
