/*
 * Supplier category service implementation; all of its behavior comes from the simple category
 * service implementation.
 */
package com.selnotix.kmss.km.keydata.supplier.service.spring;

import com.selnotix.kmss.km.keydata.supplier.service.IKmSupplierCategoryService;
import com.selnotix.kmss.sys.simplecategory.service.SysSimpleCategoryServiceImp;

public class KmSupplierCategoryServiceImp extends SysSimpleCategoryServiceImp 
                implements IKmSupplierCategoryService{

}
