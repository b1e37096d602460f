/*
 * Persistent record of one signature field entry. It holds the record id, field name and value,
 * user id, time and host name. The field value goes through the base model's lazy-field helpers,
 * while every other field is a plain getter and setter. getFormClass returns null, so no form
 * class is paired with it.
 */
package com.selnotix.kmss.sys.attachment.model;

import com.selnotix.kmss.common.model.BaseModel;

import java.util.Date;

public class SysAttJgDocSignature extends BaseModel{

	private static final long serialVersionUID = -6832396957939575932L;

	private String fdRecordID;

	private String fdFieldName;

	private String fdFieldValue;

	private String fdUserID;

	private Date fdDateTime;

	private String fdHostName;

	public String getFdRecordID() {
		return this.fdRecordID;
	}

	public void setFdRecordID(String fdRecordID) {
		this.fdRecordID = fdRecordID;
	}

	public String getFdFieldName() {
		return this.fdFieldName;
	}

	public void setFdFieldName(String fdFieldName) {
		this.fdFieldName = fdFieldName;
	}

	public String getFdFieldValue() {
		// The read goes through readLazyField, keyed by the literal property name; renaming the
		// field means updating this literal and the setter's.
		return (String) this.readLazyField("fdFieldValue", this.fdFieldValue);
	}

	public void setFdFieldValue(String fdFieldValue) {
		// Stores whatever writeLazyField returns rather than the argument itself, so the helper
		// decides the held value.
		this.fdFieldValue = (String) this.writeLazyField("fdFieldValue", this.fdFieldValue, fdFieldValue);
	}

	public String getFdUserID() {
		return this.fdUserID;
	}

	public void setFdUserID(String fdUserID) {
		this.fdUserID = fdUserID;
	}

	public Date getFdDateTime() {
		return this.fdDateTime;
	}

	public void setFdDateTime(Date fdDateTime) {
		this.fdDateTime = fdDateTime;
	}

	public String getFdHostName() {
		return this.fdHostName;
	}

	public void setFdHostName(String fdHostName) {
		this.fdHostName = fdHostName;
	}

	@Override
	public Class getFormClass() {
		// Null means no form class is linked to this model.
		return null;
	}
}
