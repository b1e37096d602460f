package com.sunbor.web.tag.enums;

import java.io.Serializable;

/**
 * Stands in for the sunbor tag library's enum entry: a stored value with the resource key (and
 * bundle) of its label, or a plain label.
 */
public class ValueLabel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String value;

	private String label;

	private String labelKey;

	private String bundle;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/** the plain label, else the label key */
	public String getLabel() {
		return label != null ? label : labelKey;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getLabelKey() {
		return labelKey;
	}

	public void setLabelKey(String labelKey) {
		this.labelKey = labelKey;
	}

	public String getBundle() {
		return bundle;
	}

	public void setBundle(String bundle) {
		this.bundle = bundle;
	}
}
