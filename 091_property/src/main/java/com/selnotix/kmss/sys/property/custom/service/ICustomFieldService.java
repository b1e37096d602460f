package com.selnotix.kmss.sys.property.custom.service;

import com.selnotix.kmss.sys.property.custom.DynamicAttributeField;
import com.selnotix.kmss.sys.property.custom.entity.ModelSelector;

import java.util.Set;

public interface ICustomFieldService {

	/**
	 * Broadcasts a change message. Receiving nodes regenerate the custom attribute file and may
	 * rebuild the Hibernate session factory.
	 */
	public void updateMapping() throws Exception;

	/**
	 * 更新业务模块的数据字典
	 * 
	 * @param modelName
	 */
	public void updateDictModel(String modelName) throws Exception;

	/**
	 * 根据模块实体类和字段删除它在表中对应的字段
	 * 
	 * @param modelName
	 * @param field
	 * @return
	 * @throws Exception
	 */
	public int deleteColumn(String modelName, DynamicAttributeField field)
			throws Exception;

	/**
	 * 读取已有字典配置的模块
	 * @return 已有字典配置的模型集合
	 * @throws Exception 
	 */
	public Set<ModelSelector> getLoadedModel() throws Exception;
}
