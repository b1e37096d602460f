package com.selnotix.kmss.sys.news.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.news.forms.SysNewsPublishMainForm;

/**
 * How a document is published as news: the document (model name, id) and the key of the
 * setting it follows.
 */
public class SysNewsPublishMain extends BaseModel {

	private static final long serialVersionUID = 1L;

	private String fdModelName;

	private String fdModelId;

	private String fdKey;

	@Override
	public Class getFormClass() {
		return SysNewsPublishMainForm.class;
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
