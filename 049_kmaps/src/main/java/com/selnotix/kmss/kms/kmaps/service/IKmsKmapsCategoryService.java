/*
 * Adds no methods to those inherited from ISysSimpleCategoryService.
 */
package com.selnotix.kmss.kms.kmaps.service;

import com.selnotix.kmss.sys.simplecategory.service.ISysSimpleCategoryService;

public interface IKmsKmapsCategoryService extends ISysSimpleCategoryService {

}
