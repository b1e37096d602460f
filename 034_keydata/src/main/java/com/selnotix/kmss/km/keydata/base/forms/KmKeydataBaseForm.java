/*
 * Holds the name, code, time and creator fields shared by key data forms, all kept as strings,
 * with null meaning not set.
 */
package com.selnotix.kmss.km.keydata.base.forms;

import com.selnotix.kmss.common.forms.ExtendForm;

/**
 * 主数据表单的公共字段
 */
public abstract class KmKeydataBaseForm extends ExtendForm {

	protected String fdName = null;

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	protected String fdCode = null;

	public String getFdCode() {
		return fdCode;
	}

	public void setFdCode(String fdCode) {
		this.fdCode = fdCode;
	}

	/**
	 * Times are kept as text here, while docAlterTime on the key data model is a Date.
	 */
	protected String docCreateTime = null;

	public String getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(String docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	protected String docAlterTime = null;

	public String getDocAlterTime() {
		return docAlterTime;
	}

	public void setDocAlterTime(String docAlterTime) {
		this.docAlterTime = docAlterTime;
	}

	/**
	 * The creator is carried as a separate id and display name rather than as a person object.
	 */
	protected String docCreatorId = null;

	public String getDocCreatorId() {
		return docCreatorId;
	}

	public void setDocCreatorId(String docCreatorId) {
		this.docCreatorId = docCreatorId;
	}

	protected String docCreatorName = null;

	public String getDocCreatorName() {
		return docCreatorName;
	}

	public void setDocCreatorName(String docCreatorName) {
		this.docCreatorName = docCreatorName;
	}
}
