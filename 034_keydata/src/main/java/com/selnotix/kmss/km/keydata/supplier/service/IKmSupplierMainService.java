/*
 * Service for supplier records that also loads a supplier category by its id through getCategory.
 */
package com.selnotix.kmss.km.keydata.supplier.service;

import com.selnotix.kmss.km.keydata.base.service.IKmKeydataBaseService;
import com.selnotix.kmss.km.keydata.supplier.model.KmSupplierCategory;

public interface IKmSupplierMainService extends IKmKeydataBaseService{
	
	public KmSupplierCategory getCategory(String templateId) throws Exception;
}
