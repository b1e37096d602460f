/*
 * Declares the service that initialises list-view categories for a module and fetches a category
 * by module and key.
 */
package com.selnotix.kmss.sys.profile.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.profile.model.SysListshowCategory;

public interface ISysListshowCategoryService extends IBaseService{

	/**
	 * 初始化列表视图分类
	 */
	public void initCategory(String moduleName) throws Exception;

	/**
	 * 根据分类key，获得分类实例
	 * 
	 * @param cateKey
	 *            分类KEY
	 * @return SysListshowCategory 分类实例
	 */
	public SysListshowCategory getCategory(String fdModule, String cateKey)
			throws Exception;
}
