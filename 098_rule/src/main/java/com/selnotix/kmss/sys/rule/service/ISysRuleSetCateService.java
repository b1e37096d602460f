/*
 * Service contract for SysRuleSetCate records, built on the shared IBaseService operations.
 */
package com.selnotix.kmss.sys.rule.service;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.rule.model.SysRuleSetCate;

import java.util.List;

/**
 * 场景分类 Service
 * 
 */
public interface ISysRuleSetCateService extends IBaseService {
	
	/**
	 * Takes the whole request context rather than explicit filter arguments.
	 */
	public List<SysRuleSetCate> getSysRuleDocCateList(RequestContext requestInfo) throws Exception;
	
}
