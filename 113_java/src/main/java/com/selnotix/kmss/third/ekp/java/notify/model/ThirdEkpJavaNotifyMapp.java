/*
 * Persists a to-do by its fdNotifyId with subject and creation time;
 * ThirdEkpJavaNotifyMappServiceImp looks rows up by fdNotifyId and deletes finished ones.
 * getFormClass returns null, so no form class is bound to it.
 */
package com.selnotix.kmss.third.ekp.java.notify.model;

import com.selnotix.kmss.common.model.BaseModel;

import java.util.Date;

/**
 * A todo (fdNotifyId) sent to the java system and not yet finished there.
 */
public class ThirdEkpJavaNotifyMapp extends BaseModel {

	private String docSubject;

	private Date docCreateTime;

	private String fdNotifyId;

	public String getDocSubject() {
		return docSubject;
	}

	public void setDocSubject(String docSubject) {
		this.docSubject = docSubject;
	}

	public Date getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	public String getFdNotifyId() {
		return fdNotifyId;
	}

	public void setFdNotifyId(String fdNotifyId) {
		this.fdNotifyId = fdNotifyId;
	}

	@Override
	public Class getFormClass() {
		return null;
	}
}
