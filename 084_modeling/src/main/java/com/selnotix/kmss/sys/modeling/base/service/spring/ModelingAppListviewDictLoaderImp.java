/*
 * Returns the dictionary entry registered under the given model name from the shared SysDataDict
 * instance, with no further processing.
 */
package com.selnotix.kmss.sys.modeling.base.service.spring;

import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppListviewDictLoader;

public class ModelingAppListviewDictLoaderImp
		implements IModelingAppListviewDictLoader {

	@Override
	public SysDictModel loadDict(String modelName) throws Exception {
		SysDataDict dict = SysDataDict.getInstance();
		return dict.getModel(modelName);
	}

}
