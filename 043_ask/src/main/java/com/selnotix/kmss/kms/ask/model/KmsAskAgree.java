/*
 * Models one agreement with an ask reply: who agreed, when, and which reply. Besides the plain
 * accessors, it names its form class and supplies a shared map from model property paths to form
 * field names, so the form shows the poster and the reply by id and name.
 */
package com.selnotix.kmss.kms.ask.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.kms.ask.forms.KmsAskAgreeForm;

/**
 * 黑马问答-赞同对象
 * 
 */
public class KmsAskAgree extends BaseModel {

	@Override
	public Class getFormClass() {
		return KmsAskAgreeForm.class;
	}

	/**
	 * 赞同要素:赞同时间
	 */
	protected java.util.Date fdAgreeTime;

	/**
	 * 赞同要素:赞同人
	 */
	protected com.selnotix.kmss.sys.organization.model.SysOrgElement fdPoster;

	/**
	 * 赞同要素：问答回复
	 */
	protected KmsAskPost fdKmsAskPost;

	public java.util.Date getFdAgreeTime() {
		return fdAgreeTime;
	}

	public void setFdAgreeTime(java.util.Date fdAgreeTime) {
		this.fdAgreeTime = fdAgreeTime;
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
	 * Shared by all instances and built on the first getToFormPropertyMap call; later calls reuse
	 * it.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			// The base class mappings are copied first, then the id and name paths for the poster
			// and the reply are added.
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			toFormPropertyMap.put("fdPoster.fdId", "fdPosterId");
			toFormPropertyMap.put("fdPoster.fdName", "fdPosterName");
			toFormPropertyMap.put("fdKmsAskPost.fdId", "fdKmsAskPostId");
			toFormPropertyMap.put("fdKmsAskPost.docSubject", "fdKmsAskPostName");
		}
		return toFormPropertyMap;
	}
}
