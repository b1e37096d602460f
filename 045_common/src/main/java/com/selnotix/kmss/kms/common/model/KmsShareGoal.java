package com.selnotix.kmss.kms.common.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.kms.common.forms.KmsShareMainForm;

/**
 * 分享目标: one receiver (its model name and id, e.g. an organization element) of a share.
 */
public class KmsShareGoal extends BaseModel {

	private static final long serialVersionUID = 1L;

	protected String fdModelName;

	protected String fdModelId;

	/** 所属分享 */
	protected KmsShareMain kmsShareMain;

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

	public KmsShareMain getKmsShareMain() {
		return kmsShareMain;
	}

	public void setKmsShareMain(KmsShareMain kmsShareMain) {
		this.kmsShareMain = kmsShareMain;
	}

	/** Goals are shown as the nested forms of KmsShareMainForm.fdShareGoalList. */
	@Override
	public Class getFormClass() {
		return KmsShareMainForm.class;
	}
}
