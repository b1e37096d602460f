/*
 * A request bean for the organisation import: the uploaded workbook and a flag string, both read
 * back through their getters.
 */
package com.selnotix.kmss.sys.profile.forms;

import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.upload.FormFile;

/**
 * 组织架构导入表单：上传的Excel文件，以及是否以导入的名称替换已有名称（"on"）。
 */
public class OrgImportForm extends ActionForm {

	private static final long serialVersionUID = 1L;

	private FormFile file;

	/**
	 * Kept as the raw request string rather than a boolean; callers compare it with "on", and it
	 * is null when the request did not send it.
	 */
	private String isReplaceName;

	public FormFile getFile() {
		return file;
	}

	public void setFile(FormFile file) {
		this.file = file;
	}

	public String getIsReplaceName() {
		return isReplaceName;
	}

	public void setIsReplaceName(String isReplaceName) {
		this.isReplaceName = isReplaceName;
	}
}
