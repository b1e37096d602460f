package com.selnotix.kmss.kms.log.model;

import com.selnotix.kmss.common.model.BaseModel;

import java.util.Date;

/**
 * 搜索后打开的文档: a document opened from the results of a logged search.
 */
public class KmsLogSearchDoc extends BaseModel {

	private static final long serialVersionUID = 1L;

	/**
	 * 打开的文档ID
	 */
	protected String fdModelId;

	public String getFdModelId() {
		return fdModelId;
	}

	public void setFdModelId(String fdModelId) {
		this.fdModelId = fdModelId;
	}

	/**
	 * 打开的文档模型名
	 */
	protected String fdModelName;

	public String getFdModelName() {
		return fdModelName;
	}

	public void setFdModelName(String fdModelName) {
		this.fdModelName = fdModelName;
	}

	/**
	 * 打开时间
	 */
	protected Date fdCreateTime;

	public Date getFdCreateTime() {
		return fdCreateTime;
	}

	public void setFdCreateTime(Date fdCreateTime) {
		this.fdCreateTime = fdCreateTime;
	}

	/**
	 * 所属搜索日志ID (KmsLogSearch)
	 */
	protected String fdSearchId;

	public String getFdSearchId() {
		return fdSearchId;
	}

	public void setFdSearchId(String fdSearchId) {
		this.fdSearchId = fdSearchId;
	}

	/**
	 * 文档标题
	 */
	protected String docSubject;

	public String getDocSubject() {
		return docSubject;
	}

	public void setDocSubject(String docSubject) {
		this.docSubject = docSubject;
	}

	/**
	 * No form: the rows are listed through queries only.
	 */
	@Override
	public Class getFormClass() {
		return null;
	}
}
