/*
 * Customer service contract that adds a lookup of a customer category by its ID to the shared
 * keydata operations.
 */
package com.selnotix.kmss.km.keydata.customer.service;

import com.selnotix.kmss.km.keydata.base.service.IKmKeydataBaseService;
import com.selnotix.kmss.km.keydata.customer.model.KmCustomerCategory;

/**
 * 客户信息Service接口
 */
public interface IKmCustomerMainService extends IKmKeydataBaseService {
	public KmCustomerCategory getCategory(String templateId) throws Exception;
}
