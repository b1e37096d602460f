package com.selnotix.kmss.elec.core.authentication.plugin;

import com.selnotix.kmss.elec.core.authentication.IElecCoreInentityValidate;
import com.selnotix.kmss.util.ResourceUtil;

/**
 * One identity validation type extension (key, name, order, validate bean). Instances sort
 * ascending by order.
 */
public class IdentityValidateData implements Comparable<IdentityValidateData> {

	private String key;

	private String name;

	private int order;

	private IElecCoreInentityValidate validateBean;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	/**
	 * The stored name is a resource key, resolved on every call.
	 */
	public String getName() {
		return ResourceUtil.getString(name);
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public IElecCoreInentityValidate getValidateBean() {
		return validateBean;
	}

	public void setValidateBean(IElecCoreInentityValidate validateBean) {
		this.validateBean = validateBean;
	}

	@Override
	public int compareTo(IdentityValidateData o) {
		return Integer.compare(order, o.order);
	}
}
