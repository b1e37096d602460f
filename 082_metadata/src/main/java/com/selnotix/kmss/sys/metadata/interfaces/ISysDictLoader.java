/*
 * Loads the data dictionary that describes a given model's fields.
 */
package com.selnotix.kmss.sys.metadata.interfaces;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.config.dict.SysDictModel;

/**
 * 自定义实体的数据字典加载类
 */
public interface ISysDictLoader {

	public SysDictModel loadDict(IBaseModel dataModel) throws Exception;

}
