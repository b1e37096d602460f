/*
 * Form bean carrying one uploaded file; reset clears it before the parent reset so a reused
 * instance starts without a file.
 */
package com.selnotix.kmss.sys.transport.form;

import com.selnotix.kmss.common.forms.BaseForm;
import com.selnotix.kmss.web.action.ActionMapping;
import com.selnotix.kmss.web.upload.FormFile;

import javax.servlet.http.HttpServletRequest;

/**
 * 导入时上传的Excel文件
 */
public class SysTransportImportUploadForm extends BaseForm {

	private FormFile file;

	public FormFile getFile() {
		return file;
	}

	public void setFile(FormFile file) {
		this.file = file;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		file = null;
		super.reset(mapping, request);
	}
}
