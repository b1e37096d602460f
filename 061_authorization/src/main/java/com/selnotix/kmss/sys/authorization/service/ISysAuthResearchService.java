/*
 * Declares person checks and superior/subordinate role checks, each taking a form and the request
 * context and returning nothing. It also declares a count of super-role holders.
 */
package com.selnotix.kmss.sys.authorization.service;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.sys.authorization.forms.SysAuthResearchForm;

public interface ISysAuthResearchService {
	
	public void researchPerson(SysAuthResearchForm form, RequestContext requestContext)
			throws Exception;
	
	/**
	 * 上下级角色检测
	 * @param form
	 * @param requestContext
	 * @throws Exception
	 */
	public void researchRole(SysAuthResearchForm form, RequestContext requestContext)
			throws Exception;
	
	/**
	 * 超级角色人数
	 * @return
	 */
	public int getAdminCount(RequestContext requestContext) throws Exception;
}
