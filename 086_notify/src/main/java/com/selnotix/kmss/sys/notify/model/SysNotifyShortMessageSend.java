/*
 * Holds one short-message record: sender and receiver with their numbers and ids, the text, send
 * type and time, counters of sends and failures, a flag and memo, and references to the
 * originating model, module and scene. Each field is a plain property with a getter and setter and
 * no cross-field logic. The one exception is priority, which starts at 0 and ignores a null passed
 * to its setter, so this API never yields a null priority. getFormClass returns null, so no form
 * class is bound to this model.
 */
package com.selnotix.kmss.sys.notify.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyModel;

/***
 * 短信中间表
 *
 */
public class SysNotifyShortMessageSend extends BaseModel implements ISysNotifyModel {

	protected String fdSender;

	protected String fdSenderNumber;

	protected String fdReceiver;

	protected String fdReceiverNumber;

	protected String fdContent;

	/**
	 * Send type is a raw byte code; this class gives its values no meaning and does no range
	 * check.
	 */
	protected byte fdSendType;

	protected java.util.Date fdSendTime;

	protected String fdShortMessageID;

	protected String fdShortMessageSubCode;

	/**
	 * Sent and fail counters are Java bytes, so they hold -128 to 127; adding 1 to 127 wraps to
	 * -128 in caller arithmetic.
	 */
	protected byte fdSentTimes;

	protected byte fdFailTimes;

	/**
	 * Flag is a raw byte code kept as given; no value is interpreted here.
	 */
	protected byte fdFlag;

	protected String fdMemo;

	protected java.util.Date fdCreateTime;

	protected String fdReceiverId;

	protected String fdSenderId;

	protected String fdNotifyType;

	/**
	 * Boxed Boolean, so besides true and false it can be null when never set.
	 */
	protected Boolean fdHasNotify;

	/**
	 * Starts at 0 so a record built without a priority still has a usable number.
	 */
	protected Integer fdPriority = 0;

	protected String fdModelName;

	protected String fdModuleSource;

	protected String fdScene;

	protected String fdModelId;

	public String getFdModelName() {
		return this.fdModelName;
	}

	public void setFdModelName(String fdModelName) {
		this.fdModelName = fdModelName;
	}

	public String getFdModelId() {
		return this.fdModelId;
	}

	public void setFdModelId(String fdModelId) {
		this.fdModelId = fdModelId;
	}

	public Integer getFdPriority() {
		return this.fdPriority;
	}

	/**
	 * A null argument is ignored and the previous value, 0 by default, is kept; e.g.
	 * setFdPriority(5) then setFdPriority(null) leaves 5.
	 */
	public void setFdPriority(Integer fdPriority) {
		if (fdPriority != null) {
			this.fdPriority = fdPriority;
		}
	}

	public Boolean getFdHasNotify() {
		return this.fdHasNotify;
	}

	public void setFdHasNotify(Boolean fdHasNotify) {
		this.fdHasNotify = fdHasNotify;
	}

	public String getFdNotifyType() {
		return this.fdNotifyType;
	}

	public void setFdNotifyType(String fdNotifyType) {
		this.fdNotifyType = fdNotifyType;
	}

	public String getFdReceiverId() {
		return this.fdReceiverId;
	}

	public void setFdReceiverId(String fdReceiverId) {
		this.fdReceiverId = fdReceiverId;
	}

	public String getFdSenderId() {
		return this.fdSenderId;
	}

	public void setFdSenderId(String fdSenderId) {
		this.fdSenderId = fdSenderId;
	}

	public java.util.Date getFdCreateTime() {
		return this.fdCreateTime;
	}

	public void setFdCreateTime(java.util.Date fdCreateTime) {
		this.fdCreateTime = fdCreateTime;
	}

	public String getFdContent() {
		return this.fdContent;
	}

	public void setFdContent(String content) {
		this.fdContent = content;
	}

	public byte getFdFailTimes() {
		return this.fdFailTimes;
	}

	public void setFdFailTimes(byte failTimes) {
		this.fdFailTimes = failTimes;
	}

	public byte getFdFlag() {
		return this.fdFlag;
	}

	public void setFdFlag(byte flag) {
		this.fdFlag = flag;
	}

	public String getFdMemo() {
		return this.fdMemo;
	}

	public void setFdMemo(String memo) {
		this.fdMemo = memo;
	}

	public String getFdReceiver() {
		return this.fdReceiver;
	}

	public void setFdReceiver(String receiver) {
		this.fdReceiver = receiver;
	}

	public String getFdReceiverNumber() {
		return this.fdReceiverNumber;
	}

	public void setFdReceiverNumber(String receiverNumber) {
		this.fdReceiverNumber = receiverNumber;
	}

	public String getFdSender() {
		return this.fdSender;
	}

	public void setFdSender(String sender) {
		this.fdSender = sender;
	}

	public String getFdSenderNumber() {
		return this.fdSenderNumber;
	}

	public void setFdSenderNumber(String senderNumber) {
		this.fdSenderNumber = senderNumber;
	}

	public java.util.Date getFdSendTime() {
		return this.fdSendTime;
	}

	public void setFdSendTime(java.util.Date sendTime) {
		this.fdSendTime = sendTime;
	}

	public byte getFdSendType() {
		return this.fdSendType;
	}

	public void setFdSendType(byte sendType) {
		this.fdSendType = sendType;
	}

	public byte getFdSentTimes() {
		return this.fdSentTimes;
	}

	public void setFdSentTimes(byte sentTimes) {
		this.fdSentTimes = sentTimes;
	}

	public String getFdShortMessageID() {
		return this.fdShortMessageID;
	}

	public void setFdShortMessageID(String shortMessageID) {
		this.fdShortMessageID = shortMessageID;
	}

	public String getFdShortMessageSubCode() {
		return this.fdShortMessageSubCode;
	}

	public void setFdShortMessageSubCode(String shortMessageSubCode) {
		this.fdShortMessageSubCode = shortMessageSubCode;
	}

	/**
	 * Returns null: no form class is associated with this model.
	 */
	public Class getFormClass() {
		return null;
	}

	public String getFdModuleSource() {
		return fdModuleSource;
	}

	public void setFdModuleSource(String fdModuleSource) {
		this.fdModuleSource = fdModuleSource;
	}

	public String getFdScene() {
		return fdScene;
	}

	public void setFdScene(String fdScene) {
		this.fdScene = fdScene;
	}
}
