/*
 * Returns the dictionary model that the shared SysDataDict instance holds for modelName, with no
 * further checks or changes.
 */
package com.selnotix.kmss.sys.search.service.spring;

import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.search.interfaces.ISysSearchDictLoader;

public class SysSearchDictLoaderImp implements ISysSearchDictLoader {

	@Override
	public SysDictModel loadDict(String modelName) throws Exception {
		SysDataDict dict=SysDataDict.getInstance();
		SysDictModel model=dict.getModel(modelName);
		return model;
	}

}
