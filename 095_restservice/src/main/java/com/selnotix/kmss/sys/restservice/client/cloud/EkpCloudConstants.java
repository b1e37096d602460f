package com.selnotix.kmss.sys.restservice.client.cloud;

import com.selnotix.kmss.util.ResourceUtil;

/**
 * 云服务接入的公共常量
 */
public interface EkpCloudConstants {

	/**
	 * 是否开启云服务接入（kmssconfig中的ekp.cloud.accessable为true）
	 */
	boolean CLOUD_ACCESSABLE = "true".equalsIgnoreCase(
			ResourceUtil.getKmssConfigString("ekp.cloud.accessable"));
}
