/*
 * Carries the outcome of checking one data row. validateData adds one detail line per failing
 * check, then marks the message failed with the row text.
 */
package com.selnotix.kmss.fssc.base.imp.context;

import java.util.ArrayList;
import java.util.List;

/**
 * 导入结果消息：一条主消息（类型为失败或成功）及若干明细消息
 */
public class FsscBaseImportMessage {

	/** 失败 */
	public static final int MESSAGE_TYPE_FAIL = 0;

	/** 成功 */
	public static final int MESSAGE_TYPE_SUCCESS = 1;

	/**
	 * Starts as success; only addFailMsg or setMessageType changes it.
	 */
	private int messageType = MESSAGE_TYPE_SUCCESS;

	private String message;

	private List<String> moreMessages = new ArrayList<String>();

	public int getMessageType() {
		return messageType;
	}

	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public List<String> getMoreMessages() {
		return moreMessages;
	}

	public void setMoreMessages(List<String> moreMessages) {
		this.moreMessages = moreMessages;
	}

	/**
	 * 追加一条明细消息
	 */
	public void addMoreMsg(String msg) {
		// Rebuilds the list if setMoreMessages was given null.
		if (moreMessages == null) {
			moreMessages = new ArrayList<String>();
		}
		moreMessages.add(msg);
	}

	/**
	 * 标记为失败，并设置主消息
	 */
	public void addFailMsg(String msg) {
		this.messageType = MESSAGE_TYPE_FAIL;
		this.message = msg;
	}
}
