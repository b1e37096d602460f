/*
 * Base-model contract that adds a Boolean validity query for a customer main object.
 */
package com.selnotix.kmss.kms.lservice.model;

import com.selnotix.kmss.common.model.IBaseModel;

public interface ICustomerMain extends IBaseModel {
	/**
	 * 对象是否有效
	 * 
	 * @return
	 */
	public Boolean isValid();
}
