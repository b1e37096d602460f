/*
 * Per-person record that links a collaboration document (fdCommunicationMain) to one recipient
 * (fdPerson). It tracks reading, following and replies, plus the latest operation and operator,
 * each with its time. Tracking fields are null until set, except fdIsLook, which starts false.
 * getToFormPropertyMap flattens the document, person and operator references into id and name
 * fields of KmCollaboratePartnerInfoForm.
 */
package com.selnotix.kmss.km.collaborate.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.km.collaborate.forms.KmCollaboratePartnerInfoForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.Date;

public class KmCollaboratePartnerInfo extends BaseModel {

    /**
     * 添加传阅时间
     */
    protected Date fdCreateTime;

    
    public Date getFdCreateTime() {
        return fdCreateTime;
    }

    public void setFdCreateTime(Date fdCreateTime) {
        this.fdCreateTime = fdCreateTime;
    }
    
    
	/**
	 * 是否回复
	 */
	protected Boolean fdIsReply;

	/**
	 * Null until set, so callers testing the reply flag must treat null separately from false.
	 */
	public Boolean getFdIsReply() {
		return fdIsReply;
	}

	public void setFdIsReply(Boolean fdIsReply) {
		this.fdIsReply = fdIsReply;
	}

	/**
	 * 是否阅读
	 */
	protected Boolean fdIsRead;

	/**
	 * Meant to be read with fdReadTime. The two are set through independent setters and nothing
	 * here keeps them consistent.
	 */
	public Boolean getFdIsRead() {
		return fdIsRead;
	}

	public void setFdIsRead(Boolean fdIsRead) {
		this.fdIsRead = fdIsRead;
	}

	/**
	 * 阅读时间
	 */
	protected Date fdReadTime;

	public Date getFdReadTime() {
		return fdReadTime;
	}

	public void setFdReadTime(Date fdReadTime) {
		this.fdReadTime = fdReadTime;
	}

	/**
	 * 是否收藏
	 */
	protected Boolean fdIsFollow;

	/**
	 * Paired with fdFollowTime. As with the read flag, each setter changes only its own field.
	 */
	public Boolean getFdIsFollow() {
		return fdIsFollow;
	}

	public void setFdIsFollow(Boolean fdIsFollow) {
		this.fdIsFollow = fdIsFollow;
	}
	
	/**
	 * 收藏时间
	 */
	protected Date fdFollowTime;

	public Date getFdFollowTime() {
		return fdFollowTime;
	}

	public void setFdFollowTime(Date fdFollowTime) {
		this.fdFollowTime = fdFollowTime;
	}

	/****************** 相关字段 ****************/

	public Boolean fdIsLook = false;

	/**
	 * fdIsLook is a public Boolean field that starts false. In KmCollaborateMain, the field of the
	 * same name is a String that starts as "0".
	 */
	public Boolean getFdIsLook() {
		return fdIsLook;
	}

	public void setFdIsLook(Boolean fdIsLook) {
		this.fdIsLook = fdIsLook;
	}

	/**
	 * 操作人
	 */
	protected SysOrgElement fdOperator;

	/**
	 * The person who performed fdOperateType. This is kept separate from fdPerson, the recipient
	 * this record belongs to.
	 */
	public SysOrgElement getFdOperator() {
		return fdOperator;
	}

	public void setFdOperator(SysOrgElement fdOperator) {
		this.fdOperator = fdOperator;
	}

	/**
	 * 操作类型 回复，统一，驳回，提交
	 */
	protected String fdOperateType;

	public String getFdOperateType() {
		return fdOperateType;
	}

	public void setFdOperateType(String fdOperateType) {
		this.fdOperateType = fdOperateType;
	}

	/*
	 * 协同信息
	 */
	protected KmCollaborateMain fdCommunicationMain;

	public KmCollaborateMain getFdCommunicationMain() {
		return fdCommunicationMain;
	}

	public void setFdCommunicationMain(KmCollaborateMain fdCommunicationMain) {
		this.fdCommunicationMain = fdCommunicationMain;
	}

	protected SysOrgElement fdPerson;

	/**
	 * The recipient this record tracks. Its id and name map to the form fields fdPersonId and
	 * fdPersonName.
	 */
	public SysOrgElement getFdPerson() {
		return fdPerson;
	}

	public void setFdPerson(SysOrgElement fdPerson) {
		this.fdPerson = fdPerson;
	}

	/**
	 * 回复内容
	 */
	protected String fdLatestReply;

	public String getFdLatestReply() {
		return fdLatestReply;
	}

	/**
	 * Stores the value returned by writeLazyField, called with the old and the new reply text,
	 * rather than the argument directly.
	 */
	public void setFdLatestReply(String fdLatestReply) {
		this.fdLatestReply = (String)writeLazyField("fdLatestReply",this.fdLatestReply,fdLatestReply);
	}
	
	/**
	 * 回复数量
	 */
	private Long fdReplyCount;

	/**
	 * Unlike docReplyCount in KmCollaborateMain, this per-person count has no initial value and is
	 * null until set.
	 */
	public Long getFdReplyCount() {
		return fdReplyCount;
	}

	public void setFdReplyCount(Long fdReplyCount) {
		this.fdReplyCount = fdReplyCount;
	}

	/**
	 * 回复时间
	 */

	protected Date fdLatestRTime;

	public Date getFdLatestRTime() {
		return fdLatestRTime;
	}

	public void setFdLatestRTime(Date fdLatestRTime) {
		this.fdLatestRTime = fdLatestRTime;
	}

	@Override
	public Class getFormClass() {
		return KmCollaboratePartnerInfoForm.class;
	}
	
	private static volatile ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// Same lazy, shared-cache pattern as the other models. After the superclass entries, the
		// form's fdCommunicationMainName is filled from the document's docSubject. The person and
		// operator references each give an id field and a name field.
		if (toFormPropertyMap == null) {
			ModelToFormPropertyMap map = new ModelToFormPropertyMap();
			map.putAll(super.getToFormPropertyMap());

			map.put("fdCommunicationMain.fdId", "fdCommunicationMainId");
			map.put("fdCommunicationMain.docSubject", "fdCommunicationMainName");
			map.put("fdPerson.fdId", "fdPersonId");
			map.put("fdPerson.fdName", "fdPersonName");
			map.put("fdOperator.fdId", "fdOperatorId");
			map.put("fdOperator.fdName", "fdOperatorName");
			toFormPropertyMap = map;
		}
		return toFormPropertyMap;
	}
}
