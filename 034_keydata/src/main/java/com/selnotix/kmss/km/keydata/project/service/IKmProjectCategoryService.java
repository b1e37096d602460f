/*
 * Category service for project key data that adds no methods of its own to the simple category
 * service.
 */
package com.selnotix.kmss.km.keydata.project.service;

import com.selnotix.kmss.sys.simplecategory.service.ISysSimpleCategoryService;

public interface IKmProjectCategoryService extends ISysSimpleCategoryService{

}
