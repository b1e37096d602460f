/*
 * Application config entry that reads and writes the local cluster group key through BaseAppConfig
 * under the name "groupKey". getJSPUrl returns null.
 */
package com.selnotix.kmss.sys.cluster.model;

import com.selnotix.kmss.sys.appconfig.model.BaseAppConfig;

/**
 * 群集配置。
 */
public class SysClusterLocalGroup extends BaseAppConfig {

	public SysClusterLocalGroup() throws Exception {
	}

	/**
	 * 获取群集分组标识。
	 * @return 群集分组标识
	 */
	public String getGroupKey() {
		return getValue("groupKey");
	}

	/**
	 * 修改群集分组。
	 * @param groupKey 群集分组
	 */
	public void setGroupKey(String groupKey) {
		setValue("groupKey", groupKey);
	}

	@Override
	public String getJSPUrl() {
		return null;
	}
}
