package com.selnotix.kmss.km.keydata.customer.service;

import com.selnotix.kmss.sys.simplecategory.service.ISysSimpleCategoryService;

/**
 * 客户类别Service接口
 */
public interface IKmCustomerCategoryService extends ISysSimpleCategoryService {

}
