/*
 * Holds one application config record as a key/value map, loaded through the kmsAppConfigService
 * bean and keyed by the runtime subclass's class name, so each subclass reads and writes its own
 * entries. The constructors load the map eagerly. getValue and setValue then act on that map, and
 * save writes the whole map back under the same class name. The service bean is looked up by name
 * on first use and kept in a static field shared by all subclasses.
 */
package com.selnotix.kmss.kms.common.model;

import com.selnotix.kmss.kms.common.service.IKmsAppConfigService;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.List;
import java.util.Map;

public abstract class KmsBaseAppConfig {

	private Map dataMap;

	/**
	 * Relies on a constructor having filled the map; each stored value is cast to String.
	 */
	protected String getValue(String key) {
		return (String) dataMap.get(key);
	}

	protected void setValue(String key, String value) {
		dataMap.put(key, value);
	}

	/**
	 * Reloads by model only when the map is null, for example after setDataMap(null).
	 */
	public Map getDataMap() throws Exception {
		if (dataMap == null) {
			dataMap = getKmsAppConfigService()
					.findByModel(getClass().getName());
		}
		return dataMap;
	}

	public void setDataMap(Map dataMap) {
		this.dataMap = dataMap;
	}

	public KmsBaseAppConfig() throws Exception {
		this.dataMap = getKmsAppConfigService()
				.findByModel(getClass().getName());
	}

	/**
	 * True loads by fdKey and false loads by model. The Boolean is unboxed, so a null argument
	 * throws NullPointerException.
	 */
	public KmsBaseAppConfig(Boolean one) throws Exception {
		if (one) {
			this.dataMap = getKmsAppConfigService().findByFdKey(
					getClass().getName());
		} else {
			this.dataMap = getKmsAppConfigService().findByModel(
					getClass().getName());
		}
	}

	public List getKmaBaseAppConfigs() throws Exception {
		return getKmsAppConfigService().findByModels(getClass().getName());
	}

	/**
	 * Sends the whole current map, including unchanged keys, under this subclass's class name.
	 */
	public void save() throws Exception {
		getKmsAppConfigService().add(getClass().getName(), dataMap);
	}

	private static IKmsAppConfigService kmsAppConfigService;

	private static IKmsAppConfigService getKmsAppConfigService() {
		if (kmsAppConfigService == null) {
			kmsAppConfigService = (IKmsAppConfigService) SpringBeanUtil
					.getBean("kmsAppConfigService");
		}
		return kmsAppConfigService;
	}

	public String getModelDesc() {
		return ResourceUtil.getString("sys-appconfig:table.sysAppConfig");
	}

}
