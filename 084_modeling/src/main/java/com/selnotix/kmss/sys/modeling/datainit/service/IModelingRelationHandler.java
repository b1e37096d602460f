package com.selnotix.kmss.sys.modeling.datainit.service;

import com.selnotix.kmss.sys.modeling.datainit.model.ModelingDependBo;

import java.util.Set;

/**
 * 模块/应用关联关系处理器
 */
public interface IModelingRelationHandler {

	/**
	 * 检查关联关系
	 * 
	 * @param fdAppId
	 *            应用ID
	 * @param zeroable
	 *            是否为0创建可能
	 * @param setType
	 *            依赖关系集合类型
	 * @return 关联依赖BO
	 */
	Set<ModelingDependBo> checkRelated(String fdAppId, boolean zeroable,
			String setType);
}
