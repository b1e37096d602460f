package com.selnotix.kmss.km.provider.service.spring;

import com.selnotix.kmss.km.provider.service.IKmProviderCategoryService;
import com.selnotix.kmss.sys.simplecategory.service.SysSimpleCategoryServiceImp;

/**
 * The category tree of providers; all behaviour is that of the simple categories.
 */
public class KmProviderCategoryServiceImp extends SysSimpleCategoryServiceImp implements IKmProviderCategoryService {
}
