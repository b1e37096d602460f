package com.selnotix.kmss.km.keydata.customer.service.spring;

import com.selnotix.kmss.km.keydata.customer.service.IKmCustomerCategoryService;
import com.selnotix.kmss.sys.simplecategory.service.SysSimpleCategoryServiceImp;

/**
 * Service实现： 客户类别
 * 
 */
public class KmCustomerCategoryServiceImp extends SysSimpleCategoryServiceImp implements
		IKmCustomerCategoryService {
}
