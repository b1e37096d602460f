/*
 * Holds what a request to move documents into another category sends, as raw strings with no
 * parsing or checking here.
 */
package com.selnotix.kmss.sys.simplecategory.forms;

import com.selnotix.kmss.common.forms.BaseForm;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * 文档转移分类：被转移的文档ID（逗号分隔）、文档模型名和目标分类ID
 */
public class CateChgForm extends BaseForm {

	private String fdIds;

	private String modelName;

	private String docCateId;

	public String getFdIds() {
		return fdIds;
	}

	public void setFdIds(String fdIds) {
		this.fdIds = fdIds;
	}

	public String getModelName() {
		return modelName;
	}

	public void setModelName(String modelName) {
		this.modelName = modelName;
	}

	public String getDocCateId() {
		return docCateId;
	}

	public void setDocCateId(String docCateId) {
		this.docCateId = docCateId;
	}

	/**
	 * The three fields are cleared before the base reset, so a request that leaves one out finds
	 * it null rather than a value bound earlier.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		fdIds = null;
		modelName = null;
		docCateId = null;
		super.reset(mapping, request);
	}
}
