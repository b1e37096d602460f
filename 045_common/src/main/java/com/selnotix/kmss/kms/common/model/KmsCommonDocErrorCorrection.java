package com.selnotix.kmss.kms.common.model;

import com.selnotix.kmss.common.model.BaseCreateInfoModel;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;

import java.util.Date;

/**
 * 知识纠错: an error reported on a document (fdModelName, fdModelId), with the document's creator
 * and last alteror, its status ("30" once published) and publish time.
 */
public class KmsCommonDocErrorCorrection extends BaseCreateInfoModel {

	private static final long serialVersionUID = 1L;

	protected String fdModelName;

	protected String fdModelId;

	/** 文档创建者 */
	protected SysOrgPerson fdModelCreator;

	/** 文档最后修改者 */
	protected SysOrgElement docAlteror;

	protected String docStatus;

	protected Date docPublishTime;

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

	public SysOrgPerson getFdModelCreator() {
		return fdModelCreator;
	}

	public void setFdModelCreator(SysOrgPerson fdModelCreator) {
		this.fdModelCreator = fdModelCreator;
	}

	public SysOrgElement getDocAlteror() {
		return docAlteror;
	}

	public void setDocAlteror(SysOrgElement docAlteror) {
		this.docAlteror = docAlteror;
	}

	public String getDocStatus() {
		return docStatus;
	}

	public void setDocStatus(String docStatus) {
		this.docStatus = docStatus;
	}

	public Date getDocPublishTime() {
		return docPublishTime;
	}

	public void setDocPublishTime(Date docPublishTime) {
		this.docPublishTime = docPublishTime;
	}

	/** The record has no form of its own. */
	@Override
	public Class getFormClass() {
		return null;
	}
}
