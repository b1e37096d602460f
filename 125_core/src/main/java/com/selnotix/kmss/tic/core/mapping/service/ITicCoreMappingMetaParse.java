/*
 * Declares how field values are read from and written to a main model, how grouped custom fields
 * are applied, and how the model is saved.
 */
package com.selnotix.kmss.tic.core.mapping.service;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.metadata.exception.KmssUnExpectFieldException;

import java.util.List;
import java.util.Map;

/**
 * Every method may throw Exception, and the two single-field accessors also declare
 * KmssUnExpectFieldException.
 */
public interface ITicCoreMappingMetaParse {

	/** 设置值 */
	public void setFieldValue(IBaseModel mainModel,String fieldName,Object fieldValue)throws KmssUnExpectFieldException, Exception;
	/** 取值 */
	public Object getFieldValue(IBaseModel mainModel,String fieldName,boolean focus)throws KmssUnExpectFieldException, Exception;
	/**设置明细属性及文档属性*/
	public void setCustomizeFieldValue(IBaseModel mainModel,Map<String, List<Map<String, Object>>> customizeFields)throws Exception;
	/**模型保存*/
	public void saveModel(IBaseModel model) throws Exception;
}
