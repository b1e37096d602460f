/*
 * Form side of SysNewsPublishMain: it holds the same three string fields, and getModelClass names
 * that model while the model's getFormClass names this form, pairing the two.
 */
package com.selnotix.kmss.sys.news.forms;

import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.news.model.SysNewsPublishMain;

/**
 * Form of SysNewsPublishMain, carried by the forms of documents that can be published as news.
 */
public class SysNewsPublishMainForm extends ExtendForm {

	private static final long serialVersionUID = 1L;

	/**
	 * Fields stay null until set; nothing here fills them from the model or copies them to it.
	 */
	private String fdModelName;

	private String fdModelId;

	private String fdKey;

	@Override
	public Class getModelClass() {
		return SysNewsPublishMain.class;
	}

	public String getFdModelName() {
		return fdModelName;
	}

	public void setFdModelName(String fdModelName) {
		this.fdModelName = fdModelName;
	}

	public String getFdModelId() {
		return fdModelId;
	}

	public void setFdModelId(String fdModelId) {
		this.fdModelId = fdModelId;
	}

	public String getFdKey() {
		return fdKey;
	}

	public void setFdKey(String fdKey) {
		this.fdKey = fdKey;
	}
}
