/*
 * Extends IBaseService with a move of data from many source categories to one target, and a lookup
 * of the default category id.
 */
package com.selnotix.kmss.km.collaborate.service;

import com.selnotix.kmss.common.service.IBaseService;

public interface IKmCollaborateCategoryService extends IBaseService {
	public boolean updateDataFromCategorysTo(String[] sourceIds,String targetId) throws Exception;
	
	public String getdefaultCategoryId() throws Exception;
}
