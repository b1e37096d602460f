/*
 * A request bean pairing an uploaded file with a name string, both set from the request and read
 * back unchanged.
 */
package com.selnotix.kmss.sys.profile.forms;

import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.upload.FormFile;

/**
 * 客制化模板上传表单：上传的文件及其名称。
 */
public class SysProfileTemplateUploadForm extends ActionForm {

	private static final long serialVersionUID = 1L;

	private FormFile file;

	/**
	 * A separate field from the upload's own name, so the name used later need not be the one the
	 * browser sent.
	 */
	private String fileName;

	public FormFile getFile() {
		return file;
	}

	public void setFile(FormFile file) {
		this.file = file;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
}
