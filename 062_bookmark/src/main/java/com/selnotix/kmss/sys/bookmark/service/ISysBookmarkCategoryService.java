package com.selnotix.kmss.sys.bookmark.service;

import com.selnotix.kmss.common.service.IBaseService;

/**
 * 个人分类与公共分类抽象Service接口
 * 
 *
 */
public interface ISysBookmarkCategoryService extends IBaseService {


}
