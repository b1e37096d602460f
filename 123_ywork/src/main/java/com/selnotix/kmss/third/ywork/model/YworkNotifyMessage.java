/*
 * Plain holder of one notify message's fields: ids, subject, sender, creation time, url, licence
 * id, type, module class name and the receivers' id list. No conversion happens here, and each
 * field is read back exactly as it was set.
 */
package com.selnotix.kmss.third.ywork.model;

import java.util.List;

/**
 * One notify message pushed to the ywork platform (sent as JSON of its properties).
 */
public class YworkNotifyMessage {

	private String fdId;

	private String fdSubject;

	private String sendUser;

	private String sendUserId;

	/**
	 * A Long object, so it may be null, unlike type.
	 */
	private Long createDate;

	private String url;

	private String qyLicenseId;

	/**
	 * A primitive int, so it reads 0 until set.
	 */
	private int type;

	private String moduleClassName;

	/**
	 * Raw List; the element type is not fixed by this class, and the getter returns the list it
	 * was given.
	 */
	private List personIdList;

	public String getFdId() {
		return fdId;
	}

	public void setFdId(String fdId) {
		this.fdId = fdId;
	}

	public String getFdSubject() {
		return fdSubject;
	}

	public void setFdSubject(String fdSubject) {
		this.fdSubject = fdSubject;
	}

	public String getSendUser() {
		return sendUser;
	}

	public void setSendUser(String sendUser) {
		this.sendUser = sendUser;
	}

	public String getSendUserId() {
		return sendUserId;
	}

	public void setSendUserId(String sendUserId) {
		this.sendUserId = sendUserId;
	}

	public Long getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Long createDate) {
		this.createDate = createDate;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getQyLicenseId() {
		return qyLicenseId;
	}

	public void setQyLicenseId(String qyLicenseId) {
		this.qyLicenseId = qyLicenseId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getModuleClassName() {
		return moduleClassName;
	}

	public void setModuleClassName(String moduleClassName) {
		this.moduleClassName = moduleClassName;
	}

	public List getPersonIdList() {
		return personIdList;
	}

	public void setPersonIdList(List personIdList) {
		this.personIdList = personIdList;
	}
}
