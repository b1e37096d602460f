package com.selnotix.kmss.sys.lbpm.engine.builder;

/**
 * An operation offered on a node, filled from its XML attributes or built from a saved operation.
 */
public class OperationDefintionImp implements OperationDefinition {

	private String name;

	private String type;

	public OperationDefintionImp() {
	}

	public OperationDefintionImp(String name, String type) {
		this.name = name;
		this.type = type;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
