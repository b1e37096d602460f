/*
 * Implements the project category service wholly through the simple category implementation,
 * adding no code of its own.
 */
package com.selnotix.kmss.km.keydata.project.service.spring;

import com.selnotix.kmss.km.keydata.project.service.IKmProjectCategoryService;
import com.selnotix.kmss.sys.simplecategory.service.SysSimpleCategoryServiceImp;

public class KmProjectCategoryServiceImp extends SysSimpleCategoryServiceImp implements IKmProjectCategoryService {

}
