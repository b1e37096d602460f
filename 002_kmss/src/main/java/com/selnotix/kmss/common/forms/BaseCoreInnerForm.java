package com.selnotix.kmss.common.forms;

import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * Base of the forms of mechanism records that belong to a main document: the document is named
 * by its model class (fdModelName) and id (fdModelId); fdKey tells apart several records of one
 * mechanism on the same document.
 */
public abstract class BaseCoreInnerForm extends ExtendForm {

	private String fdModelId;

	private String fdModelName;

	private String fdKey;

	public String getFdModelId() {
		return fdModelId;
	}

	public void setFdModelId(String fdModelId) {
		this.fdModelId = fdModelId;
	}

	public String getFdModelName() {
		return fdModelName;
	}

	public void setFdModelName(String fdModelName) {
		this.fdModelName = fdModelName;
	}

	public String getFdKey() {
		return fdKey;
	}

	public void setFdKey(String fdKey) {
		this.fdKey = fdKey;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		fdModelId = null;
		fdModelName = null;
		fdKey = null;
		super.reset(mapping, request);
	}
}
