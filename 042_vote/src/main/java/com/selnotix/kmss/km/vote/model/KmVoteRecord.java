/*
 * Model for one cast vote: when it was cast, the chosen item IDs and names as semicolon-separated
 * strings, the owning KmVoteMain, and a linked comment kept both as an ID and as an object. The
 * two item strings go through lazy-field read and write hooks. getToFormPropertyMap tells
 * model-to-form conversion how to flatten the creator and vote references into KmVoteRecordForm
 * fields.
 */
package com.selnotix.kmss.km.vote.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseCreateInfoModel;
import com.selnotix.kmss.km.vote.forms.KmVoteRecordForm;

import java.util.Date;

import net.sf.cglib.transform.impl.InterceptFieldEnabled;

/**
 * 功能说明：投票明细Model
 */
public class KmVoteRecord extends BaseCreateInfoModel
		implements InterceptFieldEnabled {

	/** 投票时间 */
	protected Date docCreateTime;

	/** 投票选项ID（多个投票选项以分号分隔） */
	protected String fdMainItemIds;

	/** 投票选项名（多个投票选项以分号分隔） */
	protected String fdMainItemNames;

	/** 所属投票 */
	protected KmVoteMain kmVoteMain;

	/** 评论ID */
	protected String kmVoteCommentId;

	/**
	 * Held apart from kmVoteCommentId; no setter here keeps the object and the ID in step.
	 */
	protected KmVoteComment kmVoteComment;

	public Date getDocCreateTime() {
		return docCreateTime;
	}

	@Override
	public void setDocCreateTime(Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	public String getFdMainItemIds() {
		// Reads through readLazyField with the property name instead of returning the raw field,
		// so the intercepting base class can supply the value.
		return (String) readLazyField("fdMainItemIds", fdMainItemIds);
	}

	public void setFdMainItemIds(String fdMainItemIds) {
		// Writes go through writeLazyField with the old and new value, and its return value is
		// what gets stored.
		this.fdMainItemIds = (String) writeLazyField("fdMainItemIds",
				this.fdMainItemIds, fdMainItemIds);
	}

	public String getFdMainItemNames() {
		return (String) readLazyField("fdMainItemNames", fdMainItemNames);
	}

	public void setFdMainItemNames(String fdMainItemNames) {
		this.fdMainItemNames = (String) writeLazyField("fdMainItemNames",
				this.fdMainItemNames, fdMainItemNames);
	}

	public KmVoteMain getKmVoteMain() {
		return kmVoteMain;
	}

	public void setKmVoteMain(KmVoteMain kmVoteMain) {
		this.kmVoteMain = kmVoteMain;
	}

	public KmVoteComment getKmVoteComment() {
		return kmVoteComment;
	}

	public void setKmVoteComment(KmVoteComment kmVoteComment) {
		this.kmVoteComment = kmVoteComment;
	}

	public String getKmVoteCommentId() {
		return kmVoteCommentId;
	}

	public void setKmVoteCommentId(String kmVoteCommentId) {
		this.kmVoteCommentId = kmVoteCommentId;
	}

	public Class getFormClass() {
		return KmVoteRecordForm.class;
	}

	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// Built once on first call and then shared by every instance through the static field. It
		// starts from the parent's mapping and adds nested paths, e.g. kmVoteMain.docSubject fills
		// kmVoteMainName.
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			toFormPropertyMap.put("docCreator.fdId", "docCreatorId");
			toFormPropertyMap.put("docCreator.fdName", "docCreatorName");
			toFormPropertyMap.put("kmVoteMain.fdId", "kmVoteMainId");
			toFormPropertyMap.put("kmVoteMain.docSubject", "kmVoteMainName");
		}
		return toFormPropertyMap;
	}

}
