package com.selnotix.kmss.kms.common.service;

import com.selnotix.kmss.sys.simplecategory.model.SysSimpleCategoryAuthTmpModel;
import com.selnotix.kmss.sys.simplecategory.service.ISysSimpleCategoryService;

/**
 * 知识系统统一分类接口
 */
public interface IKmsSimpleCategoryService extends ISysSimpleCategoryService {
	
	/**
	 * 检查本层级或者父、子类下是否存在同名类别
	 * @param model
	 * @throws Exception
	 */
	public <T extends SysSimpleCategoryAuthTmpModel> boolean checkCategoryNameExist(T model)
			throws Exception;

}
