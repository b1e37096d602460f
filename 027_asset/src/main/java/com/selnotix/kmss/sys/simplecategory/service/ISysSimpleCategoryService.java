package com.selnotix.kmss.sys.simplecategory.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.simplecategory.model.ISysSimpleCategoryModel;

import java.util.List;

/**
 * 简单分类服务
 */
public interface ISysSimpleCategoryService extends IBaseService {

	/**
	 * 分类的所有下级分类（各层级，不含本分类）
	 */
	public List getAllChildCategory(ISysSimpleCategoryModel category) throws Exception;
}
