/*
 * Concrete category service that adds nothing to the base service; the personal category service
 * extends it.
 */
package com.selnotix.kmss.sys.bookmark.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.bookmark.service.ISysBookmarkCategoryService;

public class SysBookmarkCategoryServiceImp extends BaseServiceImp implements
		ISysBookmarkCategoryService {

	
}
