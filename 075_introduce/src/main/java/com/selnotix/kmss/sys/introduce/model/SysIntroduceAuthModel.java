package com.selnotix.kmss.sys.introduce.model;

import com.selnotix.kmss.common.model.BaseCoreInnerModel;
import com.selnotix.kmss.common.model.IDocStatusModel;

/**
 * Base of an introduce record: it belongs to the introduced document (fdModelName, fdModelId)
 * and carries its own status, which the introduce queries filter on ("30" published, "20" under
 * review, null for records made before statuses were kept).
 */
public abstract class SysIntroduceAuthModel extends BaseCoreInnerModel implements IDocStatusModel {

	protected String docStatus;

	@Override
	public String getDocStatus() {
		return docStatus;
	}

	@Override
	public void setDocStatus(String docStatus) {
		this.docStatus = docStatus;
	}
}
