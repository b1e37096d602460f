/*
 * Persistent cluster message addressed to one server by its key. It holds the message type, the
 * serialized body as a java.sql.Blob, and its creation time. No form class is attached, so
 * getFormClass returns null.
 */
package com.selnotix.kmss.sys.cluster.model;

import com.selnotix.kmss.common.model.BaseModel;

import java.sql.Blob;
import java.util.Date;

/**
 * 群集热备消息。
 */
public class SysClusterMessage extends BaseModel {

	private static final long serialVersionUID = -2124014165711156147L;

	/**
	 * 服务器标识。
	 */
	protected String fdServerKey;

	public String getFdServerKey() {
		return fdServerKey;
	}

	public void setFdServerKey(String fdServerKey) {
		this.fdServerKey = fdServerKey;
	}

	/**
	 * 消息类型。
	 */
	protected String fdMessageType;

	public String getFdMessageType() {
		return fdMessageType;
	}

	public void setFdMessageType(String fdMessageType) {
		this.fdMessageType = fdMessageType;
	}

	/**
	 * 消息内容。
	 */
	protected Blob fdMessageBody;

	public Blob getFdMessageBody() {
		return fdMessageBody;
	}

	public void setFdMessageBody(Blob fdMessageBody) {
		this.fdMessageBody = fdMessageBody;
	}

	/**
	 * 创建时间。
	 */
	protected Date docCreateTime;

	public Date getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	@Override
	public Class<?> getFormClass() {
		return null;
	}
}
