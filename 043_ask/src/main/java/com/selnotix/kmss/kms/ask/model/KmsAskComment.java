/*
 * Persists a comment on an answer: its text, when it was made, who posted it, and the answer. For
 * the form, getToFormPropertyMap flattens the poster into fdPosterId and fdPosterName and the
 * answer into fdKmsAskPostId, so the form works with plain strings.
 */
package com.selnotix.kmss.kms.ask.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.kms.ask.forms.KmsAskCommentForm;

/**
 * 黑马问答-评论对象
 * 
 */
public class KmsAskComment extends BaseModel {

	@Override
	public Class getFormClass() {
		return KmsAskCommentForm.class;
	}

	/**
	 * 评论要素:评论内容
	 */
	protected String docContent;

	/**
	 * 评论要素:评论时间
	 */
	protected java.util.Date fdCommentTime;

	/**
	 * 评论要素:评论人
	 */
	protected com.selnotix.kmss.sys.organization.model.SysOrgElement fdPoster;

	/**
	 * 评论要素：问答回复
	 */
	protected KmsAskPost fdKmsAskPost;

	public String getDocContent() {
		return docContent;
	}

	public void setDocContent(String docContent) {
		this.docContent = docContent;
	}

	/**
	 * The comment time is its own field, because this model extends BaseModel rather than
	 * BaseCreateInfoModel as the additions do.
	 */
	public java.util.Date getFdCommentTime() {
		return fdCommentTime;
	}

	public void setFdCommentTime(java.util.Date fdCommentTime) {
		this.fdCommentTime = fdCommentTime;
	}

	public com.selnotix.kmss.sys.organization.model.SysOrgElement getFdPoster() {
		return fdPoster;
	}

	public void setFdPoster(
			com.selnotix.kmss.sys.organization.model.SysOrgElement fdPoster) {
		this.fdPoster = fdPoster;
	}

	public KmsAskPost getFdKmsAskPost() {
		return fdKmsAskPost;
	}

	public void setFdKmsAskPost(KmsAskPost fdKmsAskPost) {
		this.fdKmsAskPost = fdKmsAskPost;
	}

	/**
	 * Static, so all comments share one map, built once on the first call after the parent's
	 * entries are copied.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			toFormPropertyMap.put("fdPoster.fdId", "fdPosterId");
			toFormPropertyMap.put("fdPoster.fdName", "fdPosterName");
			toFormPropertyMap.put("fdKmsAskPost.fdId", "fdKmsAskPostId");
		}
		return toFormPropertyMap;
	}
}
