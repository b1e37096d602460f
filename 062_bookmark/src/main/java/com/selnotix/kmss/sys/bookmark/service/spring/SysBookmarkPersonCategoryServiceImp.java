package com.selnotix.kmss.sys.bookmark.service.spring;

import com.selnotix.kmss.sys.bookmark.service.ISysBookmarkPersonCategoryService;

/*
 * 个人便签簿分类Service接口的spring实现类
 */
public class SysBookmarkPersonCategoryServiceImp
		extends SysBookmarkCategoryServiceImp
		implements ISysBookmarkPersonCategoryService {

	
}
