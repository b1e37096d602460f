/*
 * Holds one certificate provider extension's settings and service bean, as read by CaCorePlugin,
 * and orders instances by their order value.
 */
package com.selnotix.kmss.elec.core.certification.plugin;

import com.selnotix.kmss.elec.core.certification.ICertificationService;

/**
 *CA插件
 */
public class CaPluginData implements Comparable {
	private String providerName;
	private String providerNameKey;
	/**
	 * Copied from the bean's own isProxy at load time; a true value makes CaPluginBean take its
	 * options from this bean.
	 */
	private boolean isProxy;
	private String configJspName;
	private String configJsp;
	private String paramInputJsp;
	/**
	 * Sort key only; it is compared with plain relational tests, so no subtraction can overflow.
	 */
	private int order;

	private ICertificationService bean;

	public String getProviderName() {
		return providerName;
	}

	public void setProviderName(String providerName) {
		this.providerName = providerName;
	}

	public String getProviderNameKey() {
		return providerNameKey;
	}

	public void setProviderNameKey(String providerNameKey) {
		this.providerNameKey = providerNameKey;
	}

	public boolean isProxy() {
		return isProxy;
	}

	public void setProxy(boolean isProxy) {
		this.isProxy = isProxy;
	}

	public String getConfigJspName() {
		return configJspName;
	}

	public void setConfigJspName(String configJspName) {
		this.configJspName = configJspName;
	}

	public String getConfigJsp() {
		return configJsp;
	}

	public void setConfigJsp(String configJsp) {
		this.configJsp = configJsp;
	}

	public String getParamInputJsp() {
		return paramInputJsp;
	}

	public void setParamInputJsp(String paramInputJsp) {
		this.paramInputJsp = paramInputJsp;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public ICertificationService getBean() {
		return bean;
	}

	public void setBean(ICertificationService bean) {
		this.bean = bean;
	}

	/**
	 * Sorts ascending by order: orders 10 and 20 give -1, so the 10 sorts first. Equal orders
	 * return 0, and since Collections.sort is stable they keep their extension order. A
	 * non-CaPluginData argument throws ClassCastException.
	 */
	@Override
	public int compareTo(Object o) {
		CaPluginData compareData = (CaPluginData) o;
		if (this.order > compareData.order) {
			return 1;
		} else if (this.order == compareData.order) {
			return 0;
		} else {
			return -1;
		}
	}

}
