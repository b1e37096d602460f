package com.selnotix.kmss.sys.ui.xml.model;

/**
 * A setting of a portlet or source that the portal page asks for (such as the row count): key,
 * label, kind, its config, whether it is required and its default.
 */
public class SysUiVar {
	private String key;
	private String name;
	private String kind;
	private String body;
	private boolean required;
	private String defaultValue;

	public SysUiVar() {
	}

	public SysUiVar(String key, String name, String kind, String body, boolean required, String defaultValue) {
		this.key = key;
		this.name = name;
		this.kind = kind;
		this.body = body;
		this.required = required;
		this.defaultValue = defaultValue;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getKind() {
		return kind;
	}

	public void setKind(String kind) {
		this.kind = kind;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public boolean isRequired() {
		return required;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}
}
