/*
 * Spring factory bean that supplies the singleton IEkpCloudClient. When ekp.cloud.accessable is
 * not 'true', it returns the UnusableRestClient instance. Otherwise the first getObject builds a
 * RestTemplate with retries, the configured authentication and EkpCloudResponseErrorHandler. It
 * passes that template and the first discovery-center host to the cloud client builder and caches
 * the result. Both setters must be called before the first getObject.
 */
package com.selnotix.kmss.third.mk.cloud;

import com.selnotix.kmss.sys.restservice.client.IRestClient;
import com.selnotix.kmss.sys.restservice.client.IRestClientBuilder;
import com.selnotix.kmss.sys.restservice.client.UnusableRestClient;
import com.selnotix.kmss.sys.restservice.client.cloud.EkpCloudConstants;
import com.selnotix.kmss.sys.restservice.client.cloud.IEkpCloudClient;
import com.selnotix.kmss.sys.restservice.client.model.CommonAuthInfo;
import com.selnotix.kmss.sys.restservice.client.model.RestRequestConfig;
import com.selnotix.kmss.sys.restservice.client.model.RestRequestConfigImpl;
import com.selnotix.kmss.sys.restservice.client.util.ConfigUtil;
import com.selnotix.kmss.third.mk.util.HeaderAuthUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.web.client.RestOperations;
import org.springframework.web.client.RestTemplate;

/**
 * IEkpCloudClient的factory bean，用于创建IEkpCloudClient实例，云服务不可访问时返回UnusableRestClient实例
 */
public class EkpCloudClientFactoryBean implements EkpCloudConstants,
		FactoryBean<IEkpCloudClient> {

	private static final Logger logger = LoggerFactory
			.getLogger(EkpCloudClientFactoryBean.class);

	private IEkpCloudClient cloudClient = null;
	private AbstractCloudClientBuilder cloudClientBuilder;

	/**
	 * @param cloudClientBuilder
	 *            某个具体的客户端初始化构造器，用于构建一个eureka客户端
	 */
	public void setCloudClientBuilder(
			AbstractCloudClientBuilder cloudClientBuilder) {
		this.cloudClientBuilder = cloudClientBuilder;
	}

	/**
	 * Evaluated when the bean is constructed, with 'false' as the default, so later changes to the
	 * setting have no effect on this bean.
	 */
	private boolean cloudAccessable = "true"
			.equalsIgnoreCase(ConfigUtil.getKmssConfigString(
					"ekp.cloud.accessable", "false"));

	private IRestClientBuilder restClientBuilder;

	/**
	 * @param restClientBuilder
	 *            用于构建访问发现中心的restclient
	 */
	public void setRestClientBuilder(IRestClientBuilder restClientBuilder) {
		this.restClientBuilder = restClientBuilder;
	}

	private int retryCount = 1;

	/**
	 * 设置重试次数，请注意，这将影响到底层实际使用的RestOperations
	 * 
	 * @param retryCount
	 */
	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}

	@Override
	final public IEkpCloudClient getObject() throws Exception {

		if (!cloudAccessable) {
			logger.warn("UnusableRestClient will be created, it will throw RestClientException when invoked at any time.");
			return UnusableRestClient.getInstance();
		}
		// 懒加载
		if (this.cloudClient != null) {
			return this.cloudClient;
		}

		RestOperations restOperations = getRestOperations();

		String siteUri = getSiteUri();

		IEkpCloudClient cloudClient = cloudClientBuilder.siteUri(siteUri)
				.restOperations(restOperations).buildClient();

		this.cloudClient = cloudClient;

		return this.cloudClient;

	}

	/**
	 * 获取RestOperations的模板代码
	 * 
	 * @return
	 * @throws Exception
	 */
	protected RestOperations getRestOperations() throws Exception {
		RestRequestConfig config = new RestRequestConfigImpl();
		config.setRetry(retryCount);

		config.setSiteUri(getSiteUri());

		// Authentication defaults to 'header'. BASIC uses the configured user and password, and
		// any other value adds no authentication.
		String authType = ConfigUtil.getKmssConfigString(
				"ekp.cloud.auth.type", "header");

		if ("BASIC".equalsIgnoreCase(authType)) {
			CommonAuthInfo authInfo = new CommonAuthInfo();
			authInfo.setName(ConfigUtil
					.getKmssConfigString("ekp.cloud.auth.user"));
			authInfo.setPassword(ConfigUtil
					.getKmssConfigString("ekp.cloud.auth.password"));
			authInfo.setType("BASIC");
			config.setAuthInfo(authInfo);
		} else if ("header".equalsIgnoreCase(authType)) {

			String[] headerAuthInfo = HeaderAuthUtil.getHeaderAuthInfo();

			// Index 0 is used as the header name and index 1 as its value.
			config.setDefaultHeader(headerAuthInfo[0], headerAuthInfo[1]);

		}

		// 通过RestClientBuilder构建客户端
		IRestClient restClient = restClientBuilder.buildRestClient(config);

		// 确保目标RestOperation是一个subClass
		org.springframework.web.client.RestTemplate restOperations = (RestTemplate) restClient
				.getRestOperations();

		// 设置ErrorHandler
		restOperations
				.setErrorHandler(new EkpCloudResponseErrorHandler());
		return restOperations;
	}

	private String getSiteUri() {

		// 取配置中的第一个发现中心地址
		String host = ConfigUtil
				.getKmssConfigString("ekp.cloud.discovercenter.http.host");
		String hostToUse = host.split("\\s*[,;]\\s*")[0];

		if (logger.isInfoEnabled())
			logger.info("Found discovery-center site config: " + host + ", "
					+ hostToUse + " is chosen.");

		return hostToUse;
	}

	@Override
	public final Class<?> getObjectType() {
		return IEkpCloudClient.class;
	}

	@Override
	public final boolean isSingleton() {
		return true;
	}
}
