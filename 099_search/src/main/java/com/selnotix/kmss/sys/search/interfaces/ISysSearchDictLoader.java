/*
 * Contract for loading the dictionary model of one named module for search.
 */
package com.selnotix.kmss.sys.search.interfaces;

import com.selnotix.kmss.sys.config.dict.SysDictModel;

public interface ISysSearchDictLoader {

	/**
	 * 加载字典组件指定模块的字典
	 * 
	 * @param modelName
	 */
	SysDictModel loadDict(String modelName) throws Exception;
}
