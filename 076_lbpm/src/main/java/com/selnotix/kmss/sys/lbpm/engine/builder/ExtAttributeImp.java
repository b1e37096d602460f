package com.selnotix.kmss.sys.lbpm.engine.builder;

/**
 * An extension attribute of a node, filled from its XML attributes.
 */
public class ExtAttributeImp implements ExtAttribute {

	private String name;

	private String value;

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
