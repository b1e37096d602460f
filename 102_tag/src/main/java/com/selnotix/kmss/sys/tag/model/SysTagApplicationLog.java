package com.selnotix.kmss.sys.tag.model;

import com.selnotix.kmss.common.model.BaseCreateInfoModel;

/**
 * 标签应用日志: one use of a tag by a document (module, document id, tag name), counted in
 * fdAccount and summed for the hot tags.
 */
public class SysTagApplicationLog extends BaseCreateInfoModel {

	private static final long serialVersionUID = 1L;

	private String docStatus;

	private Integer fdAccount;

	private String fdModelName;

	private String fdModelId;

	private String fdTagName;

	/**
	 * 查询条件
	 */
	private String fdValue;

	public String getDocStatus() {
		return docStatus;
	}

	public void setDocStatus(String docStatus) {
		this.docStatus = docStatus;
	}

	public Integer getFdAccount() {
		return fdAccount;
	}

	public void setFdAccount(Integer fdAccount) {
		this.fdAccount = fdAccount;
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

	public String getFdTagName() {
		return fdTagName;
	}

	public void setFdTagName(String fdTagName) {
		this.fdTagName = fdTagName;
	}

	public String getFdValue() {
		return fdValue;
	}

	public void setFdValue(String fdValue) {
		this.fdValue = fdValue;
	}

	/**
	 * The log has no form of its own.
	 */
	@Override
	public Class getFormClass() {
		return null;
	}
}
