package com.selnotix.kmss.sys.lbpmservice.support.forms;

import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.upload.FormFile;

/**
 * Upload form of the flow definition import; importFile is bound from the request field of the
 * same name.
 */
public class LbpmTemplateExportAndImportForm extends ActionForm {

	private FormFile importFile;

	public FormFile getImportFile() {
		return importFile;
	}

	public void setImportFile(FormFile importFile) {
		this.importFile = importFile;
	}
}
