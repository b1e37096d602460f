package com.selnotix.kmss.sys.bookmark.service;

/**
 * 公共便签簿分类Service接口
 * 
 *
 */
public interface ISysBookmarkPublicCategoryService extends
		ISysBookmarkCategoryService {
	/**
	 * 批量查询是否有子分类
	 * 
	 * @param arrPkId
	 *            父分类主键数组
	 * @return 所有父分类中至少一个存在子分类即返回true ；所有父分类都不存在子分类则返回 false
	 */
	public boolean hasSubCategory(String[] arrPkId) throws Exception;
}
