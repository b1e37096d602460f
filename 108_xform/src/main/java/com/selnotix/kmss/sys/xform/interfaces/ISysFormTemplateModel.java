/*
 * Marks a model that holds a replaceable, untyped list of form template models.
 */
package com.selnotix.kmss.sys.xform.interfaces;

import com.selnotix.kmss.common.model.IBaseModel;

import java.util.List;

/**
 * 可以包含表单模板的模型对象
 */
public interface ISysFormTemplateModel extends IBaseModel {
	public List getSysFormTemplateModels();
	
	public void setSysFormTemplateModels(List sysFormTemplateModels);
}
