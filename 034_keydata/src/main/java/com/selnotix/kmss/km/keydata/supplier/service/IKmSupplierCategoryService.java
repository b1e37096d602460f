/*
 * Declares the supplier category service, adding nothing to the simple category service.
 */
package com.selnotix.kmss.km.keydata.supplier.service;

import com.selnotix.kmss.sys.simplecategory.service.ISysSimpleCategoryService;

public interface IKmSupplierCategoryService extends ISysSimpleCategoryService{}
