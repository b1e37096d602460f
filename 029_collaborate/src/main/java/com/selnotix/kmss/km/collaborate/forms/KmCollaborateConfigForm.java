/*
 * Holds five configuration values as plain strings for form binding, each behind a getter and
 * setter that neither checks nor converts them; unlike the entity forms, it extends BaseForm and
 * defines no model class or property map.
 */
package com.selnotix.kmss.km.collaborate.forms;

import com.selnotix.kmss.common.forms.BaseForm;

public class KmCollaborateConfigForm extends BaseForm {

	private String defaultNotifyType;

	protected String fdDefaultReply = null;

	public String getFdDefaultReply() {
		return fdDefaultReply;
	}

	public void setFdDefaultReply(String fdDefaultReply) {
		this.fdDefaultReply = fdDefaultReply;
	}

	public String getDefaultNotifyType() {
		return defaultNotifyType;
	}

	public void setDefaultNotifyType(String defaultNotifyType) {
		this.defaultNotifyType = defaultNotifyType;
	}

	/**
	 * Stored as text, so nothing here checks that the value is a number.
	 */
	private String defaultDays;

	public String getDefaultDays() {
		return defaultDays;
	}

	public void setDefaultDays(String defaultDays) {
		this.defaultDays = defaultDays;
	}

	/**
	 * Also text; any numeric meaning must be parsed by whoever reads it.
	 */
	private String defaultComNums;

	public String getDefaultComNums() {
		return defaultComNums;
	}

	public void setDefaultComNums(String defaultComNums) {
		this.defaultComNums = defaultComNums;
	}

	private String fdIsEdit;

	public String getFdIsEdit() {
		return fdIsEdit;
	}

	public void setFdIsEdit(String fdIsEdit) {
		this.fdIsEdit = fdIsEdit;
	}
}
