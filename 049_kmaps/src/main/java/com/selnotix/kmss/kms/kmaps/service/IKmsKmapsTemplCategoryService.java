/*
 * Adds nothing to the methods inherited from ISysSimpleCategoryService.
 */
package com.selnotix.kmss.kms.kmaps.service;

import com.selnotix.kmss.sys.simplecategory.service.ISysSimpleCategoryService;

public interface IKmsKmapsTemplCategoryService extends ISysSimpleCategoryService {

}
