/*
 * Plain holder for one feedback message: the feedback id, the meeting document id, the receipt
 * type, the operation type and the creator id, all kept as strings.
 */
package com.selnotix.kmss.km.imeeting.model;

/**
 * 反馈消息临时对象
 */
public class KmImeetingSubFeedback {

	//反馈id
	private String fdId;
	//会议单据id
	private String fdMeetingId;
	//回执类型
	private String fdType;
	//操作类型
	private String fdOperateType;
	//反馈人Id
	private String docCreatorId;

	public String getFdId() {
		return fdId;
	}
	public void setFdId(String fdId) {
		this.fdId = fdId;
	}
	public String getFdMeetingId() {
		return fdMeetingId;
	}
	public void setFdMeetingId(String fdMeetingId) {
		this.fdMeetingId = fdMeetingId;
	}
	public String getFdType() {
		return fdType;
	}
	public void setFdType(String fdType) {
		this.fdType = fdType;
	}
	public String getFdOperateType() {
		return fdOperateType;
	}
	public void setFdOperateType(String fdOperateType) {
		this.fdOperateType = fdOperateType;
	}
	public String getDocCreatorId() {
		return docCreatorId;
	}
	public void setDocCreatorId(String docCreatorId) {
		this.docCreatorId = docCreatorId;
	}
	/**
	 * No-argument constructor, leaving every field null until its setter is called.
	 */
	public KmImeetingSubFeedback() {
	}
	/**
	 * Sets all five fields in one call. Arguments are positional and all of type String, so their
	 * order must match the parameter list exactly.
	 */
	public KmImeetingSubFeedback(String fdId, String fdMeetingId, String fdType,
			String fdOperateType, String docCreatorId) {
		this.fdId = fdId;
		this.fdMeetingId = fdMeetingId;
		this.fdType = fdType;
		this.fdOperateType = fdOperateType;
		this.docCreatorId = docCreatorId;
	}
}
