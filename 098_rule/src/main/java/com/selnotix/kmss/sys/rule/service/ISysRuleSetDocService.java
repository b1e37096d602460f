/*
 * Service contract for SysRuleSetDoc records on IBaseService, adding an update over many ids at
 * once and a lookup keyed by category ids.
 */
package com.selnotix.kmss.sys.rule.service;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.rule.model.SysRuleSetDoc;

import java.util.List;

/**
 * 场景 Service
 * 
 */
public interface ISysRuleSetDocService extends IBaseService {

	public void updateInvalidated(String[] ids, RequestContext requestInfo) throws Exception;

	public List<SysRuleSetDoc> getSysRuleSetDocsByCateIds(List<String> categoryIds) throws Exception;

}
