/*
 * Persistent record of one reply in an evaluation thread. It points at its target through model
 * name and id strings and names both the person replying and the person replied to. It has no form
 * class, so it is handled only as a model.
 */
package com.selnotix.kmss.sys.evaluation.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;

import java.util.Date;

/**
 * 点评的回复：fdModelId为被回复的点评ID，fdParentReplyer为被回复的人
 */
public class SysEvaluationReply extends BaseModel {

	private String fdModelName;

	private String fdModelId;

	private String docContent;

	private Date fdReplyTime;

	private SysOrgPerson fdReplyer;

	/**
	 * A second SysOrgPerson link, independent of fdReplyer; both can point at the same person.
	 */
	private SysOrgPerson fdParentReplyer;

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

	public String getDocContent() {
		return docContent;
	}

	public void setDocContent(String docContent) {
		this.docContent = docContent;
	}

	public Date getFdReplyTime() {
		return fdReplyTime;
	}

	public void setFdReplyTime(Date fdReplyTime) {
		this.fdReplyTime = fdReplyTime;
	}

	public SysOrgPerson getFdReplyer() {
		return fdReplyer;
	}

	public void setFdReplyer(SysOrgPerson fdReplyer) {
		this.fdReplyer = fdReplyer;
	}

	public SysOrgPerson getFdParentReplyer() {
		return fdParentReplyer;
	}

	public void setFdParentReplyer(SysOrgPerson fdParentReplyer) {
		this.fdParentReplyer = fdParentReplyer;
	}

	/**
	 * 没有对应的表单
	 */
	@Override
	public Class getFormClass() {
		return null;
	}

}
