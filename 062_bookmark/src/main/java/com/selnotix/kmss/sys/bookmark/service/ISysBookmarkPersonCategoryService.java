package com.selnotix.kmss.sys.bookmark.service;

/**
 * 个人便签簿分类Service接口
 *
 */
public interface ISysBookmarkPersonCategoryService extends
		ISysBookmarkCategoryService {

}
