/*
 * Persistent model of one person's follow: the follower, the followed object's id and name,
 * module, source type, subject, status and times. getToFormPropertyMap extends the base
 * model-to-form map with the follower's id and name. That map is built once and shared by all
 * instances through a static volatile field.
 */
package com.selnotix.kmss.sys.follow.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.follow.forms.SysFollowPersonConfigForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.Date;

/**
 * A follow set by a person (follower): the followed object (fdFollowId, fdFollowName) of a module
 * (fdModelName), by its source type (fdType); fdStatus "1" while it is in force.
 */
public class SysFollowPersonConfig extends BaseModel {

	/**
	 * 标题
	 */
	protected String fdSubject;

	public String getFdSubject() {
		return fdSubject;
	}

	public void setFdSubject(String fdSubject) {
		this.fdSubject = fdSubject;
	}

	/**
	 * 状态
	 */
	protected String fdStatus;

	/**
	 * The tests store an EnStruts ordinal as text here, for example
	 * String.valueOf(EnStruts.ENABLED.ordinal()).
	 */
	public String getFdStatus() {
		return fdStatus;
	}

	public void setFdStatus(String fdStatus) {
		this.fdStatus = fdStatus;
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
	 * 上次修改时间
	 */
	protected Date fdLastModifiedTime;

	public Date getFdLastModifiedTime() {
		return fdLastModifiedTime;
	}

	public void setFdLastModifiedTime(Date fdLastModifiedTime) {
		this.fdLastModifiedTime = fdLastModifiedTime;
	}

	/**
	 * 来源
	 */
	protected String fdType;

	/**
	 * The source of the follow. The tests use "tag", and the tag name page then lists
	 * "tag_followId_" followed by fdFollowId.
	 */
	public String getFdType() {
		return fdType;
	}

	public void setFdType(String fdType) {
		this.fdType = fdType;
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
	 * 被关注对象
	 */
	protected String fdFollowId;

	public String getFdFollowId() {
		return fdFollowId;
	}

	public void setFdFollowId(String fdFollowId) {
		this.fdFollowId = fdFollowId;
	}

	protected String fdFollowName;

	public String getFdFollowName() {
		return fdFollowName;
	}

	public void setFdFollowName(String fdFollowName) {
		this.fdFollowName = fdFollowName;
	}

	/**
	 * 关注人
	 */
	protected SysOrgElement follower;

	public SysOrgElement getFollower() {
		return follower;
	}

	public void setFollower(SysOrgElement follower) {
		this.follower = follower;
	}

	@Override
	public Class getFormClass() {
		return SysFollowPersonConfigForm.class;
	}

	/**
	 * Shared by all instances. The field is volatile, so a map assigned by one thread is seen
	 * whole by the others.
	 */
	private static volatile ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// No lock is taken, so two threads may both build the map on first use. Each builds the
		// same content and the last assignment wins, which does no harm.
		if (toFormPropertyMap == null) {
			// The map is filled in a local variable and assigned only once complete, so no caller
			// can see a half-filled map.
			ModelToFormPropertyMap map = new ModelToFormPropertyMap();
			map.putAll(super.getToFormPropertyMap());
			// follower is a SysOrgElement. Its fdId and fdName are flattened to the form's
			// followerId and followerName.
			map.put("follower.fdId", "followerId");
			map.put("follower.fdName", "followerName");
			toFormPropertyMap = map;
		}
		return toFormPropertyMap;
	}
}
