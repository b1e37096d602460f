/*
 * Persistent model extending BaseModel that links an internal id (fdEkpid) to a social account
 * openid. It also records per-user push switches, a portal binding flag, profile nickname and
 * image, random strings, an agent id, a scene, a bind flag and the alter time. All flags and the
 * alter time are Strings, so nothing here enforces their allowed values. Conversion to form
 * properties reuses BaseModel's map unchanged.
 */
package com.selnotix.kmss.third.ywork.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;

public class YworkWechatConfig extends BaseModel {

	protected String fdEkpid; // EKP ID

	protected String fdOpenid; // 用户openid

	/**
	 * This flag is kept as a String, and the setter accepts any value, including null.
	 */
	protected String fdPushProcess; // 流驳回、通知待办推送

	protected String fdPushRead; // 系统通知推送;

	protected String fdUrlAccess; // 微门户绑定

	protected String fdNickname; // 微信昵称

	protected String fdImage; // 微信头像

	/**
	 * This is one of two separate random strings; fdQyRandom is the other, and the two setters
	 * assign them independently.
	 */
	protected String fdRandom; // 随机串

	protected String fdQyRandom; // 企业号随机串

	protected String fdQyAgent; // 应用ID

	protected String fdScene; // SCENE

	protected String fdBindFlag; // 绑定标志

	/**
	 * This is a String, not a Date, so no format is checked when it is set, and callers that
	 * compare times must parse it themselves.
	 */
	protected String fdAlterTime; // 修改时间

	public String getFdEkpid() {
		return fdEkpid;
	}

	public void setFdEkpid(String fdEkpid) {
		this.fdEkpid = fdEkpid;
	}

	public String getFdOpenid() {
		return fdOpenid;
	}

	public void setFdOpenid(String fdOpenid) {
		this.fdOpenid = fdOpenid;
	}

	public String getFdPushProcess() {
		return fdPushProcess;
	}

	public void setFdPushProcess(String fdPushProcess) {
		this.fdPushProcess = fdPushProcess;
	}

	public String getFdPushRead() {
		return fdPushRead;
	}

	public void setFdPushRead(String fdPushRead) {
		this.fdPushRead = fdPushRead;
	}

	public String getFdUrlAccess() {
		return fdUrlAccess;
	}

	public void setFdUrlAccess(String fdUrlAccess) {
		this.fdUrlAccess = fdUrlAccess;
	}

	public String getFdNickname() {
		return fdNickname;
	}

	public void setFdNickname(String fdNickname) {
		this.fdNickname = fdNickname;
	}

	public String getFdImage() {
		return fdImage;
	}

	public void setFdImage(String fdImage) {
		this.fdImage = fdImage;
	}

	public String getFdRandom() {
		return fdRandom;
	}

	public void setFdRandom(String fdRandom) {
		this.fdRandom = fdRandom;
	}

	public String getFdQyRandom() {
		return fdQyRandom;
	}

	public void setFdQyRandom(String fdQyRandom) {
		this.fdQyRandom = fdQyRandom;
	}

	public String getFdScene() {
		return fdScene;
	}

	public void setFdScene(String fdScene) {
		this.fdScene = fdScene;
	}

	public String getFdBindFlag() {
		return fdBindFlag;
	}

	public void setFdBindFlag(String fdBindFlag) {
		this.fdBindFlag = fdBindFlag;
	}

	public String getFdAlterTime() {
		return fdAlterTime;
	}

	public void setFdAlterTime(String fdAlterTime) {
		this.fdAlterTime = fdAlterTime;
	}

	public Class getFormClass() {
		return YworkWechatConfig.class;
	}

	/**
	 * The field is static and shared by every instance. It is built once from the inherited map on
	 * the first getToFormPropertyMap call.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
		}
		return toFormPropertyMap;
	}

}
