/*
 * Plain bean for a system message that refers to another message by its original identifier. It
 * holds a type, a time and a remark, with no XML annotations.
 */
package com.selnotix.kmss.km.imissive.dto;

import java.util.Date;

/**
 * 系统报文
 * 
 */
public class DataSystemMessage {

	protected String fdOriginalUnid;
	protected String fdType;
	/**
	 * The setter stores and the getter returns the same Date object, so changing it outside
	 * changes this message's time.
	 */
	protected Date fdTime;
	protected String fdRemark;

	public String getFdOriginalUnid() {
		return fdOriginalUnid;
	}
	public void setFdOriginalUnid(String fdOriginalUnid) {
		this.fdOriginalUnid = fdOriginalUnid;
	}
	public String getFdType() {
		return fdType;
	}
	public void setFdType(String fdType) {
		this.fdType = fdType;
	}
	public Date getFdTime() {
		return fdTime;
	}
	public void setFdTime(Date fdTime) {
		this.fdTime = fdTime;
	}
	public String getFdRemark() {
		return fdRemark;
	}
	public void setFdRemark(String fdRemark) {
		this.fdRemark = fdRemark;
	}

}
