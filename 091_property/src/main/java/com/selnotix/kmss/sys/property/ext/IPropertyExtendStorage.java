/*
 * Callback contract for plugin beans that SysPropertyExtendStorage calls with the model whenever a
 * model is added, deleted or updated.
 */
package com.selnotix.kmss.sys.property.ext;

import com.selnotix.kmss.common.model.IBaseModel;

/**
  * 作用：在自定义属性进行CRUD时，对扩展字段处理接口 
  */
public interface IPropertyExtendStorage {
	public void onAdd(IBaseModel model) throws Exception;

	public void onDelete(IBaseModel model) throws Exception;

	public void onUpdate(IBaseModel model) throws Exception;
}
