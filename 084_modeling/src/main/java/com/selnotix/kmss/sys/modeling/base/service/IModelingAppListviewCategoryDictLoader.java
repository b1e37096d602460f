/*
 * Adds a loadDict overload that takes a category id as well as the model id.
 */
package com.selnotix.kmss.sys.modeling.base.service;

import com.selnotix.kmss.sys.config.dict.SysDictModel;

public interface IModelingAppListviewCategoryDictLoader extends IModelingAppListviewDictLoader {
	public SysDictModel loadDict(String modelId,String categoryId) throws Exception;
}
