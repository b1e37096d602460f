/*
 * Fragment set category service that adds nothing to the inherited simple-category service and
 * only binds it to ISysFormFragmentSetCategoryService.
 */
package com.selnotix.kmss.sys.xform.fragmentSet.service.spring;

import com.selnotix.kmss.sys.simplecategory.service.SysSimpleCategoryServiceImp;
import com.selnotix.kmss.sys.xform.fragmentSet.service.ISysFormFragmentSetCategoryService;

public class SysFormFragmentSetCategoryServiceImp
		extends SysSimpleCategoryServiceImp
		implements ISysFormFragmentSetCategoryService {
}
