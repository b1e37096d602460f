/*
 * Record of a received short message, holding sender and receiver numbers, content, a message ID,
 * send and handle times, a memo and a processing flag. It is a plain data holder with getters and
 * setters, and getFormClass returns null.
 */
package com.selnotix.kmss.sys.notify.model;

import com.selnotix.kmss.common.model.BaseModel;

import java.util.Date;

public class SysNotifyShortMessageReceive extends BaseModel {
	/**
     * 发送号码
     */
    protected String fdSenderNumber;

    /**
     * 接收号码
     */
	protected String fdReceiverNumber;

    public SysNotifyShortMessageReceive()
    {
    }

    public String getFdContent() {
		return fdContent;
	}

	public void setFdContent(String fdContent) {
		this.fdContent = fdContent;
	}

	/**
	 * A primitive byte, so a new record starts at 0, the state the field's comment lists as
	 * unhandled.
	 */
	public byte getFdFlag() {
		return fdFlag;
	}

	public void setFdFlag(byte fdFlag) {
		this.fdFlag = fdFlag;
	}

	public Date getFdHandleTime() {
		return fdHandleTime;
	}

	public void setFdHandleTime(Date fdHandleTime) {
		this.fdHandleTime = fdHandleTime;
	}

	public String getFdMemo() {
		return fdMemo;
	}

	public void setFdMemo(String fdMemo) {
		this.fdMemo = fdMemo;
	}

	public String getFdReceiverNumber() {
		return fdReceiverNumber;
	}

	public void setFdReceiverNumber(String fdReceiverNumber) {
		this.fdReceiverNumber = fdReceiverNumber;
	}

	public String getFdSenderNumber() {
		return fdSenderNumber;
	}

	public void setFdSenderNumber(String fdSenderNumber) {
		this.fdSenderNumber = fdSenderNumber;
	}

	public Date getFdSendTime() {
		return fdSendTime;
	}

	public void setFdSendTime(Date fdSendTime) {
		this.fdSendTime = fdSendTime;
	}

	public String getFdShortMessageID() {
		return fdShortMessageID;
	}

	public void setFdShortMessageID(String fdShortMessageID) {
		this.fdShortMessageID = fdShortMessageID;
	}

	protected String fdContent;

	
	/**
	 * 0 未处理
	 * 1 已处理
	 * 2 错误
	 */
    protected byte fdFlag;

    /**
     * Set only by callers; this class never fills fdHandleTime or fdSendTime itself.
     */
    protected Date fdHandleTime;

    protected String fdMemo;

    protected Date fdSendTime;

    protected String fdShortMessageID;

	/**
	 * Returns null, so no form class is linked to this model.
	 */
	@Override
	public Class getFormClass() {
		return null;
	}

}
