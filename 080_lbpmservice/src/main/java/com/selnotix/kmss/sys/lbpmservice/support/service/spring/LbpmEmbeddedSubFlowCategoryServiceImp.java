/*
 * Category service for embedded subflows; adds no members, so all of its behavior comes from
 * SysSimpleCategoryServiceImp.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service.spring;

import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmEmbeddedSubFlowCategoryService;
import com.selnotix.kmss.sys.simplecategory.service.SysSimpleCategoryServiceImp;

public class LbpmEmbeddedSubFlowCategoryServiceImp extends SysSimpleCategoryServiceImp implements ILbpmEmbeddedSubFlowCategoryService {

	
}
