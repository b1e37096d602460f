package com.sunbor.web.tag.enums;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the sunbor tag library's enum type: a named list of value/label pairs, the
 * resource bundle of their labels and the default value.
 */
public class Type implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;

	private String bundle;

	private String defaultValue;

	private List<ValueLabel> valueLabels = new ArrayList<ValueLabel>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBundle() {
		return bundle;
	}

	public void setBundle(String bundle) {
		this.bundle = bundle;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public List getValueLabels() {
		return valueLabels;
	}

	public void addValueLabel(ValueLabel valueLabel) {
		valueLabels.add(valueLabel);
	}

	/** the entry with the value, or null */
	public ValueLabel findValueLabel(String value) {
		for (ValueLabel valueLabel : valueLabels) {
			if (valueLabel.getValue() != null && valueLabel.getValue().equals(value)) {
				return valueLabel;
			}
		}
		return null;
	}
}
