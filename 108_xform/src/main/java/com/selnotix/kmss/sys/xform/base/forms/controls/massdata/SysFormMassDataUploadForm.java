/*
 * Carries the Excel file uploaded for a mass-data detail table import; the framework fills it
 * through setFile.
 */
package com.selnotix.kmss.sys.xform.base.forms.controls.massdata;

import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.upload.FormFile;

/**
 * 大数据量明细表导入时上传的Excel文件
 */
public class SysFormMassDataUploadForm extends ActionForm {

	private static final long serialVersionUID = 1L;

	private FormFile file;

	public FormFile getFile() {
		return file;
	}

	public void setFile(FormFile file) {
		this.file = file;
	}
}
