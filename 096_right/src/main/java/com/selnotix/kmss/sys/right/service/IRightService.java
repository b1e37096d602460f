/*
 * Declares form-driven permission saving, batch permission changes read from the request alone,
 * and loading existing permissions into a form.
 */
package com.selnotix.kmss.sys.right.service;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.forms.IExtendForm;

public interface IRightService {
	public void updateRight(IExtendForm mainForm,
			RequestContext requestContext) throws Exception;// 模板权限编辑、文档权限编辑

	public void updateChangeRight(RequestContext requestContext)
			throws Exception; // 文档的批量权限调整

	public void loadRight(IExtendForm form, RequestContext request)
			throws Exception;
}
