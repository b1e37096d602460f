/*
 * Declares how dictionary data for modeling is built: a property list for one application model,
 * and a full dictionary model loaded from an extend-data model instance.
 */
package com.selnotix.kmss.sys.modeling.base.service;

import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataModel;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;

import java.util.List;

public interface IModelingDictLoadService {

	List<SysDictCommonProperty> getPropertyList(ModelingAppModel model)
			throws Exception;

	/**
	 * 根据模型实例加载字典模型
	 */
	SysDictModel loadDict(IExtendDataModel templateModel) throws Exception;

}
