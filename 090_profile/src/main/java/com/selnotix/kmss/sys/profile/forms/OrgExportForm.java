/*
 * A plain request bean that carries one string, the chosen ids, from the export request to the
 * export service.
 */
package com.selnotix.kmss.sys.profile.forms;

import com.selnotix.kmss.web.action.ActionForm;

/**
 * 组织架构导出表单：选择的机构、部门（exportIds，分号分隔，与 checkPassword 收到的一致；为空时导出全部）。
 */
public class OrgExportForm extends ActionForm {

	private static final long serialVersionUID = 1L;

	/**
	 * The export service splits this on ';' or ',' with any spaces around them and skips ids it
	 * cannot load.
	 */
	private String exportIds;

	public String getExportIds() {
		return exportIds;
	}

	public void setExportIds(String exportIds) {
		this.exportIds = exportIds;
	}
}
