package com.selnotix.kmss.sys.profile.forms;

import com.selnotix.kmss.web.action.ActionForm;

/**
 * 组织架构导出表单（导出请求，不带参数）。
 */
public class OrgExportForm extends ActionForm {

	private static final long serialVersionUID = 1L;
}
