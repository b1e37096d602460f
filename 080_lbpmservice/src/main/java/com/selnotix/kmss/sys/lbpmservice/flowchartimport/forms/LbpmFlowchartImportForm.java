package com.selnotix.kmss.sys.lbpmservice.flowchartimport.forms;

import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.upload.FormFile;

/**
 * Upload form of the flowchart Excel import; uploadFile is bound from the request field of the
 * same name.
 */
public class LbpmFlowchartImportForm extends ActionForm {

	private FormFile uploadFile;

	public FormFile getUploadFile() {
		return uploadFile;
	}

	public void setUploadFile(FormFile uploadFile) {
		this.uploadFile = uploadFile;
	}
}
