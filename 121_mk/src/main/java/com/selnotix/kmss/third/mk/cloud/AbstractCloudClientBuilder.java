/*
 * Base class for builders that prepare a cloud client. The fluent setters store the
 * discovery-center RestOperations and site URI, and subclasses supply buildClient, the file paths,
 * the load balancer and the mapping of settings into client properties.
 * syncClientConfigFromKmssConfig merges the subclass defaults with the KMSS 'ekp.cloud.' settings,
 * with KMSS values winning on equal keys. updateConfiguration then rewrites the client properties
 * file from the default file plus those settings, and writes nothing unless ekp.cloud.accessable
 * is exactly 'true'.
 */
package com.selnotix.kmss.third.mk.cloud;

import com.selnotix.kmss.sys.config.action.SysConfigAdminUtil;
import com.selnotix.kmss.sys.restservice.client.cloud.EkpCloudConstants;
import com.selnotix.kmss.sys.restservice.client.cloud.IEkpCloudClient;
import com.selnotix.kmss.sys.restservice.client.ribbon.loadbalancer.IClientLoadBalancer;
import com.selnotix.kmss.third.mk.util.MapUtil;
import com.selnotix.kmss.util.ResourceUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.client.RestOperations;

/**
 * 用于初始化构建EkpCloudClient
 */
public abstract class AbstractCloudClientBuilder implements EkpCloudConstants {

	private static final Logger logger = LoggerFactory
			.getLogger(AbstractCloudClientBuilder.class);

	public static final String STATUS_URL = "/api/sys-restservice/eurekacloud/status";
	public static final String HEALTH_URL = "/api/sys-restservice/eurekacloud/healthCheck";

	protected RestOperations restOperations;
	protected String siteUri;

	/**
	 * @param restOperations
	 *            用于访问discovery-center的rest templates
	 */
	public AbstractCloudClientBuilder restOperations(
			RestOperations restOperations) {
		this.restOperations = restOperations;
		return this;
	}

	/**
	 * @param siteUri
	 *            discovery-center的地址
	 */
	public AbstractCloudClientBuilder siteUri(String siteUri) {
		this.siteUri = siteUri;
		return this;
	}

	/**
	 * 初始化EkpCloudClient
	 * 
	 * @return eureka客户端
	 * @throws Exception
	 */
	public abstract IEkpCloudClient buildClient() throws Exception;

	protected abstract String getPropertiesPath();

	protected abstract String getDefaultPropertiesPath();

	protected abstract void kmssConfig2ClientConfig(
			Map<String, String> kmssConfig, Properties props);

	/**
	 * 同步检查客户端配置文件是否存在，如果不存在，则根据默认的配置文件创建一个，并调用更新配置
	 */
	protected void syncClientConfigFromKmssConfig() {
		// putAll changes the map from getAutoConfig in place, so subclasses must return a mutable
		// map.
		Map<String, String> source = getAutoConfig();
		Map<String, String> kmssConfig = ResourceUtil
				.getKmssConfig("ekp.cloud.");
		if (kmssConfig != null) {
			source.putAll(kmssConfig);
		}
		updateConfiguration(source);
	}

	protected abstract Map<String, String> getAutoConfig();

	protected void updateConfiguration(Map<String, String> kmssconfig) {
		String propertiesPath = getPropertiesPath();
		String defaultPropertiesPath = getDefaultPropertiesPath();

		// ekp.cloud.accessable
		String newCloudAccessable = MapUtil.getValueFromMap(kmssconfig,
				"ekp.cloud.accessable");
		// 如果不可访问，则提示并跳出
		if (!"true".equals(newCloudAccessable)) {
			logger.warn("Cloud is 'unaccessable',stop generate "
					+ propertiesPath + ", transfer configuration over");
			return;
		}

		// 如果不存在配置文件，则新建一个
		File configFile = new File(propertiesPath);
		// An existing file is not kept: the next step overwrites it with the default file, so
		// edits made directly to it are lost on each sync.
		if (!configFile.exists()) {
			boolean createNewFile = false;
			try {
				createNewFile = configFile.createNewFile();
			} catch (IOException e) {
				logger.warn("", e);
			}
			if (!createNewFile) {
				logger.warn("Cannot create eureka client configuration file: "
						+ configFile.getAbsolutePath());
				return;
			}
		}

		FileInputStream fis = null;
		FileOutputStream fos = null;
		// 首先拷贝默认的配置文件为客户端配置文件
		try {
			// If the copy fails, the method returns before any settings are applied.
			fis = new FileInputStream(defaultPropertiesPath);
			fos = new FileOutputStream(propertiesPath);
			IOUtils.copy(fis, fos);
		} catch (Exception e) {
			logger.error(e.toString());
			return;
		} finally {
			IOUtils.closeQuietly(fis);
			IOUtils.closeQuietly(fos);
		}

		try {
			// Reads back the copied defaults and lets the subclass overwrite entries from the
			// merged settings. It serialises into memory through PropertiesConfiguration, so the
			// file is opened for writing only after saving succeeds.
			fis = new FileInputStream(configFile);
			Properties props = new Properties();
			SysConfigAdminUtil.loadProperties(props, fis, null);
			kmssConfig2ClientConfig(kmssconfig, props);
			PropertiesConfiguration config = SysConfigAdminUtil
					.convertProperties(props);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			config.save(baos);
			byte[] byteArray = baos.toByteArray();
			fos = new FileOutputStream(configFile);
			fos.write(byteArray);
		} catch (Exception e) {
			// Failures here are only logged, and the method returns normally either way.
			logger.warn(e + "");
		} finally {
			IOUtils.closeQuietly(fis);
			IOUtils.closeQuietly(fos);
		}
	}

	protected abstract IClientLoadBalancer loadLoadBalancer(
			AbstractCloudClient cloudClient);
}
