package com.selnotix.kmss.kms.kmaps.service.spring;

import com.selnotix.kmss.kms.kmaps.service.IKmsKmapsCategoryService;
import com.selnotix.kmss.sys.simplecategory.service.SysSimpleCategoryServiceImp;

/**
 * 地图分类 service: the simple-category operations on the maps' categories.
 */
public class KmsKmapsCategoryServiceImp extends SysSimpleCategoryServiceImp implements IKmsKmapsCategoryService {
}
