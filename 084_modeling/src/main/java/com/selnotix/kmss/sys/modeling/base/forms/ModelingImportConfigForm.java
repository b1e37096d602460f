package com.selnotix.kmss.sys.modeling.base.forms;

import com.selnotix.kmss.sys.modeling.base.model.ModelingImportConfig;
import com.selnotix.kmss.web.action.ActionMapping;
import com.selnotix.kmss.web.upload.FormFile;

import javax.servlet.http.HttpServletRequest;

/**
 * Form of a modeling import config; when importing it also carries the uploaded Excel file.
 */
public class ModelingImportConfigForm extends ModelingTransportConfigForm {

	private static final long serialVersionUID = 1L;

	/** 1 only adds, 2 only updates, 3 adds or updates */
	private Integer fdImportType;

	private FormFile file;

	public Integer getFdImportType() {
		return fdImportType;
	}

	public void setFdImportType(Integer fdImportType) {
		this.fdImportType = fdImportType;
	}

	public FormFile getFile() {
		return file;
	}

	public void setFile(FormFile file) {
		this.file = file;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		fdImportType = null;
		file = null;
		super.reset(mapping, request);
	}

	@Override
	public Class getModelClass() {
		return ModelingImportConfig.class;
	}
}
