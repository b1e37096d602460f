/*
 * Form that carries a model name string and an uploaded FormFile, each stored as given and read
 * back through plain accessors on top of BaseForm.
 */
package com.selnotix.kmss.fssc.base.forms;

import com.selnotix.kmss.common.forms.BaseForm;
import com.selnotix.kmss.web.upload.FormFile;

public class FsscBaseBusinessForm extends BaseForm {

	private String modelName;
	
	private FormFile fdFile;

	public String getModelName() {
		return modelName;
	}

	public void setModelName(String modelName) {
		this.modelName = modelName;
	}

	public FormFile getFdFile() {
		return fdFile;
	}

	public void setFdFile(FormFile fdFile) {
		this.fdFile = fdFile;
	}
	
	
}
