/*
 * Record of one signer in an external signing: rows that share fdMainId belong to the same
 * signing, and each holds its signer, creation time, signed-file address and status. Status is
 * free text, with no values fixed here.
 */
package com.selnotix.kmss.km.institution.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.Date;

/**
 * 制度外部签署记录：一个签署（fdMainId）中每个签署人一条
 */
@SuppressWarnings("serial")
public class KmInstitutionOutSign extends BaseModel {

	/**
	 * 签署ID
	 */
	protected String fdMainId;

	/**
	 * 签署人
	 */
	protected SysOrgElement docCreator;

	/**
	 * Not filled by the model; callers must set it when the row is created.
	 */
	protected Date docCreateTime;

	/**
	 * 签署文件地址
	 */
	protected String fdUrl;

	/**
	 * 签署状态
	 */
	protected String fdStatus;

	public String getFdMainId() {
		return fdMainId;
	}

	public void setFdMainId(String fdMainId) {
		this.fdMainId = fdMainId;
	}

	public SysOrgElement getDocCreator() {
		return docCreator;
	}

	public void setDocCreator(SysOrgElement docCreator) {
		this.docCreator = docCreator;
	}

	public Date getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	public String getFdUrl() {
		return fdUrl;
	}

	public void setFdUrl(String fdUrl) {
		this.fdUrl = fdUrl;
	}

	public String getFdStatus() {
		return fdStatus;
	}

	public void setFdStatus(String fdStatus) {
		this.fdStatus = fdStatus;
	}

	/**
	 * Null, since these records have no form.
	 */
	@Override
	public Class getFormClass() {
		return null;
	}
}
