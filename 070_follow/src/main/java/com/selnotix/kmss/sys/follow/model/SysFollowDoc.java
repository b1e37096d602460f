/*
 * Persistent model of a followed document: module name and id, subject, status, creation and
 * alteration times, a follower count and its list of person-to-document links. It takes the
 * notify-model role through ISysNotifyModel. getFormClass returns null, so the model has no form
 * class of its own.
 */
package com.selnotix.kmss.sys.follow.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A followed document (fdModelName, fdModelId) with its subject, the time it was last seen
 * changed, and the follows (followPersonDocRelation) that reached it.
 */
public class SysFollowDoc extends BaseModel implements ISysNotifyModel {

	/**
	 * 标题
	 */
	protected String docSubject;

	public String getDocSubject() {
		return docSubject;
	}

	public void setDocSubject(String docSubject) {
		this.docSubject = docSubject;
	}

	/**
	 * 文档更新时间
	 */
	protected Date docAlterTime;

	/**
	 * The time the document was last seen changed. The tests leave it unset, so it may be null.
	 */
	public Date getDocAlterTime() {
		return docAlterTime;
	}

	public void setDocAlterTime(Date docAlterTime) {
		this.docAlterTime = docAlterTime;
	}

	/**
	 * 文档创建时间
	 */
	protected Date docCreateTime;

	public Date getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	/**
	 * 所在模块
	 */
	protected String fdModelName;

	public String getFdModelName() {
		return fdModelName;
	}

	public void setFdModelName(String fdModelName) {
		this.fdModelName = fdModelName;
	}

	/**
	 * 文档ID
	 */
	protected String fdModelId;

	public String getFdModelId() {
		return fdModelId;
	}

	public void setFdModelId(String fdModelId) {
		this.fdModelId = fdModelId;
	}

	/**
	 * 状态
	 */
	protected String docStatus;

	public String getDocStatus() {
		return docStatus;
	}

	public void setDocStatus(String docStatus) {
		this.docStatus = docStatus;
	}

	/**
	 * 关注人数
	 */
	protected Integer relatedCount;

	/**
	 * A stored number set by callers. Nothing in this class keeps it equal to the size of
	 * followPersonDocRelation.
	 */
	public Integer getRelatedCount() {
		return relatedCount;
	}

	public void setRelatedCount(Integer relatedCount) {
		this.relatedCount = relatedCount;
	}

	/**
	 * 个人关注关联
	 */
	protected List<SysFollowPersonDocRelated> followPersonDocRelation = new ArrayList<SysFollowPersonDocRelated>();

	/**
	 * The list starts empty rather than null, so links can be added to a new document before it is
	 * saved. The setter replaces the whole list object.
	 */
	public List<SysFollowPersonDocRelated> getFollowPersonDocRelation() {
		return followPersonDocRelation;
	}

	public void setFollowPersonDocRelation(
			List<SysFollowPersonDocRelated> followPersonDocRelation) {
		this.followPersonDocRelation = followPersonDocRelation;
	}

	@Override
	public Class getFormClass() {
		return null;
	}
}
