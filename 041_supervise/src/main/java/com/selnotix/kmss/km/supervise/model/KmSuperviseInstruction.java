/*
 * Stores an instruction on a supervision: its text, a type string and the supervision itself, with
 * creation data inherited from BaseCreateInfoModel, converted through KmSuperviseInstructionForm.
 */
package com.selnotix.kmss.km.supervise.model;

import com.selnotix.kmss.common.model.BaseCreateInfoModel;
import com.selnotix.kmss.km.supervise.forms.KmSuperviseInstructionForm;

/**
 * 督办批示
 */
public class KmSuperviseInstruction extends BaseCreateInfoModel {

	private static final long serialVersionUID = 1L;

	@Override
	public Class<KmSuperviseInstructionForm> getFormClass() {
		return KmSuperviseInstructionForm.class;
	}

	/**
	 * 批示内容
	 */
	private String docContent;

	public String getDocContent() {
		return docContent;
	}

	public void setDocContent(String docContent) {
		this.docContent = docContent;
	}

	/**
	 * 批示类型（0：普通批示）
	 */
	private String fdType;

	public String getFdType() {
		return fdType;
	}

	public void setFdType(String fdType) {
		this.fdType = fdType;
	}

	/**
	 * 督办事项
	 */
	private KmSuperviseMain kmSuperviseMain;

	/**
	 * The association is named kmSuperviseMain here, while the form carries the supervision's id
	 * as fdMainId.
	 */
	public KmSuperviseMain getKmSuperviseMain() {
		return kmSuperviseMain;
	}

	public void setKmSuperviseMain(KmSuperviseMain kmSuperviseMain) {
		this.kmSuperviseMain = kmSuperviseMain;
	}
}
