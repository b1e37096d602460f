package com.selnotix.kmss.sys.property.service;

import com.selnotix.kmss.sys.config.dict.SysDictModel;

/**
 * Builds the dictionary model for one model class and one dictionary key.
 */
public interface ISysPropertyDictLoader {
	/**
	 * 根据字典获取对应字典模型
	 *
	 * @param dictName
	 *            字典key,格式 [impName]
	 * @param modelName
	 *            对应model的类名 com.selnotix.kmss.xxx.xxx
	 * @return SysDictModel字典模型
	 */
	SysDictModel loadDict(String modelName, String dictName)
			throws Exception;

}
