package com.selnotix.kmss.sys.modeling.base.formlog.util;

/**
 * One changed setting of a form field, as the change log page lists it: the setting's key, how it
 * changed (new, updated or deleted) and its old and new values.
 */
public class ModifiedTranslate {

	private String key;

	private String type;

	private String oldVal;

	private String newVal;

	public ModifiedTranslate(String key, String type) {
		this.key = key;
		this.type = type;
	}

	public ModifiedTranslate(String key, String type, String oldVal, String newVal) {
		this(key, type);
		this.oldVal = oldVal;
		this.newVal = newVal;
	}

	public String getKey() {
		return key;
	}

	public String getType() {
		return type;
	}

	public String getOldVal() {
		return oldVal;
	}

	public String getNewVal() {
		return newVal;
	}

	public void setNewVal(String newVal) {
		this.newVal = newVal;
	}
}
